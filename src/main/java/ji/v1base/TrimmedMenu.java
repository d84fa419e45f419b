/*
 * AWT menu with a static helper that tidies its separators, treating any item whose label has at
 * most one character as a separator. The helper drops such an item at the start and at the end,
 * then collapses runs of adjacent separators to one. Every error is swallowed, so a failure leaves
 * the menu partly trimmed.
 */
package ji.v1base;

public class TrimmedMenu extends java.awt.Menu {
	public TrimmedMenu(String a_Name) {
		super(a_Name);
	}

	public static final void trimSeparators(TrimmedMenu a_Menu) {
		try {
			// A null menu is ignored.
			if (a_Menu != null) {
				int itemcount = a_Menu.getItemCount();

				if (itemcount > 0) {
					try {
						String item = a_Menu.getItem(0).getLabel();

						if (item != null) {
							if (item.length() <= 1) {
								a_Menu.remove(a_Menu.getItem(0));
								// The count is refreshed so that the end check below uses the new
								// last index.
								itemcount = a_Menu.getItemCount();
							}
						}
					} catch (Exception e) {
					}
					try {
						// If the only item was just removed, itemcount is 0 and index -1 throws,
						// which the empty catch absorbs.
						String item2 = a_Menu.getItem(itemcount - 1).getLabel();
						if (item2 != null) {
							if (item2.length() <= 1) {
								a_Menu.remove(a_Menu.getItem(itemcount - 1));
							}
						}
					} catch (Exception e) {
					}
					try {
						boolean removed = true;

						// The scan restarts after each removal because indices shift. Example: A,
						// -, -, -, B loses one dash per pass, leaving A, -, B.
						while (removed) {
							removed = false;
							itemcount = a_Menu.getItemCount();

							boolean prevsep = false;

							for (int count = 0; count < itemcount; count++) {
								String item = a_Menu.getItem(count).getLabel();
								// An item with a null label neither counts as a separator nor
								// resets prevsep.
								if (item != null) {
									if (item.length() <= 1) {
										if (prevsep) {
											a_Menu.remove(a_Menu.getItem(count));
											removed = true;
											break;
										} else {
											prevsep = true;
										}
									} else {
										prevsep = false;
									}
								}
							}
						}
					} catch (Exception e) {
					}
				}
			}
		} catch (Exception e) {
		}
	}
}
