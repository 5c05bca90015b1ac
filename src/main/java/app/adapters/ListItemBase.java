package app.adapters;

/**
 * Empty base for listeners of a CustomCircularProgressView's animation.
 */
public abstract class ListItemBase implements app.items.ListItem {
}
