package br.com.zalranor.acarioca.drawer;

/**
 * The drawer row (type 0) shown while the categories load.
 */
public class NavMenuWaiting implements NavDrawerItem {

	public static final int WAITING_TYPE = 0;

	private int id;
	private String label;

	public static NavMenuWaiting create(int id, String label) {
		NavMenuWaiting waiting = new NavMenuWaiting();
		waiting.id = id;
		waiting.label = label;
		return waiting;
	}

	@Override
	public int getType() {
		return WAITING_TYPE;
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
