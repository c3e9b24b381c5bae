package widget;

/**
 * appcompat's ActionMenuView item click listener (onMenuItemClick).
 */
public interface MenuItemClickListener extends androidx.appcompat.widget.ActionMenuView.OnMenuItemClickListener {
}
