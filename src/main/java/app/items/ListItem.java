/*
 * Declares the callbacks for a progress run: reset, each progress value, completion and a change
 * of animation state.
 */
package app.items;

/**
 * Listener of a CustomCircularProgressView's animation.
 */
public interface ListItem {
    void onReset();

    void onProgressChanged(float value);

    void onProgressCompleted(float value);

    void onAnimationStateChanged(boolean animationEnd);
}
