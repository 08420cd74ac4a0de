package br.com.zalranor.acarioca.drawer;

import android.widget.BaseAdapter;

/**
 * What AbstractNavDrawerActivity needs to build a screen with the navigation drawer.
 */
public class NavDrawerActivityConfiguration {

	public CharSequence title;
	private int mainLayout;
	private int drawerLayoutId;
	private int leftDrawerId;
	private NavDrawerItem[] navItems;
	private int drawerShadow;
	private int drawerOpenDesc;
	private int drawerCloseDesc;
	private BaseAdapter baseAdapter;

	public int getMainLayout() {
		return mainLayout;
	}

	public void setMainLayout(int mainLayout) {
		this.mainLayout = mainLayout;
	}

	public int getDrawerLayoutId() {
		return drawerLayoutId;
	}

	public void setDrawerLayoutId(int drawerLayoutId) {
		this.drawerLayoutId = drawerLayoutId;
	}

	public int getLeftDrawerId() {
		return leftDrawerId;
	}

	public void setLeftDrawerId(int leftDrawerId) {
		this.leftDrawerId = leftDrawerId;
	}

	public NavDrawerItem[] getNavItems() {
		return navItems;
	}

	public void setNavItems(NavDrawerItem[] navItems) {
		this.navItems = navItems;
	}

	public int getDrawerShadow() {
		return drawerShadow;
	}

	public void setDrawerShadow(int drawerShadow) {
		this.drawerShadow = drawerShadow;
	}

	public int getDrawerOpenDesc() {
		return drawerOpenDesc;
	}

	public void setDrawerOpenDesc(int drawerOpenDesc) {
		this.drawerOpenDesc = drawerOpenDesc;
	}

	public int getDrawerCloseDesc() {
		return drawerCloseDesc;
	}

	public void setDrawerCloseDesc(int drawerCloseDesc) {
		this.drawerCloseDesc = drawerCloseDesc;
	}

	public BaseAdapter getBaseAdapter() {
		return baseAdapter;
	}

	public void setBaseAdapter(BaseAdapter baseAdapter) {
		this.baseAdapter = baseAdapter;
	}
}
