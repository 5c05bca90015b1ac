package app.adapters;

/**
 * Empty base for list items in this package.
 */
public abstract class ListItemBase implements app.items.ListItem {
}
