/*
 * Defines what each drawer entry exposes so the adapter can choose its row layout, label text and
 * clickability.
 */
package br.com.zalranor.acarioca.drawer;

public interface NavDrawerItem {

    public boolean isEnabled();
    public boolean updateActionBarTitle();
    public int getId();
    public String getLabel();
    public String getObjectId();
    public int getType();
}
