package br.com.zalranor.acarioca.drawer;

import android.content.Context;

/**
 * A drawer row (type 1): a label with an icon that is either a drawable name or a URL.
 */
public class NavMenuItem implements NavDrawerItem {

	public static final int ITEM_TYPE = 1;

	private int id;
	private String label;
	private String icon;
	private boolean updateActionBarTitle;
	private boolean drawable;
	private String objectId;

	private NavMenuItem() {
	}

	public static NavMenuItem create(int id, String label, String icon, boolean updateActionBarTitle, Context context, boolean isDrawable, String objectId) {
		NavMenuItem item = new NavMenuItem();
		item.id = id;
		item.label = label;
		item.icon = icon;
		item.updateActionBarTitle = updateActionBarTitle;
		item.drawable = isDrawable;
		item.objectId = objectId;
		return item;
	}

	public static NavMenuItem create(int id, String label, String iconUrl, boolean updateActionBarTitle, Context context, String objectId) {
		return create(id, label, iconUrl, updateActionBarTitle, context, false, objectId);
	}

	@Override
	public int getType() {
		return ITEM_TYPE;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isDrawable() {
		return drawable;
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	@Override
	public boolean updateActionBarTitle() {
		return updateActionBarTitle;
	}

	@Override
	public String getObjectId() {
		return objectId;
	}
}
