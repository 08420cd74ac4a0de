package br.com.zalranor.acarioca.drawer;

/**
 * A section title in the drawer (type 4).
 */
public class NavMenuSection implements NavDrawerItem {

	public static final int SECTION_TYPE = 4;

	private int id;
	private String label;

	public NavMenuSection(int id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public int getType() {
		return SECTION_TYPE;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean updateActionBarTitle() {
		return false;
	}

	@Override
	public String getObjectId() {
		return null;
	}
}
