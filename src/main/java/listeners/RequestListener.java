package listeners;

/**
 * Told of the CLIENT_APPROVED and CLIENT_DECLINE pushes.
 */
public interface RequestListener {
    void onRequestApproved();

    void onRequestDeclined();
}
