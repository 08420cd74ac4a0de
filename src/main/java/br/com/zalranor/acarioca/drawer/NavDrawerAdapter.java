/*
 * Draws the navigation drawer's rows by choosing a row builder from each item's getType value:
 * plain menu items with a label and an icon, logged-in profile rows, not-logged-in profile rows,
 * section rows and waiting rows. getView dispatches to one builder per type. Each builder inflates
 * its layout only when ListView hands it no recycled view, keeps the child views in a holder
 * stored as the view's tag, and rebinds the item's text and images on every call. Profile rows
 * open the login or profile screen through listeners on their child views, while each item decides
 * whether its whole row is enabled.
 */
package br.com.zalranor.acarioca.drawer;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.zalranor.acarioca.R;
import br.com.zalranor.acarioca.activity.LoginActivity;
import br.com.zalranor.acarioca.perfil.TabPerfilActivity;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NavDrawerAdapter extends ArrayAdapter<NavDrawerItem> {

    /**
     * Created once from the constructor's context and shared by every row builder.
     */
    private LayoutInflater inflater;
    private ProgressBar pbar;

    /**
     * The resource id goes to ArrayAdapter, but ArrayAdapter's own row binding never runs because
     * getView is overridden.
     */
    public NavDrawerAdapter(Context context, int textViewResourceId, NavDrawerItem[] objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        NavDrawerItem menuItem = this.getItem(position);
        // The type values chosen here must agree with getItemViewType, so that a recycled
        // convertView always carries the holder class its builder casts the tag to. For example,
        // NavMenuProfile items of type 2 and type 3 get separate layouts and are never recycled
        // into each other.
        if (menuItem.getType() == NavMenuItem.ITEM_TYPE) {

            view = getItemView(convertView, parent, menuItem);

        } else if(menuItem.getType() == NavMenuProfile.PROFILE_TYPE){

            view = getProfileView(convertView, parent, menuItem);

        }else if(menuItem.getType() == NavMenuSection.SECTION_TYPE){

            view = getSectionView(convertView, parent, menuItem);

        }else if(menuItem.getType() == NavMenuProfile.PROFILE_TYPE_NOT_LOGGED){

            view = getProfileNotLoggedView(convertView, parent, menuItem);

        }else if(menuItem.getType() == NavMenuWaiting.WAITING_TYPE){

            view = getWaitingView(convertView, parent, menuItem);

        }

        return view;
    }

    /**
     * Uses the clicked view's context, not the adapter's, to start the login screen.
     */
    public void startHomeLogin(Context c){
        Intent i = new Intent(c, LoginActivity.class);
        c.startActivity(i);
    }

    /**
     * Starts the profile screen with the boolean extra isMe set to true. It is called from the
     * photo and summary listeners of a logged-in profile row.
     */
    public void startPerfil(Context c){
        Intent i = new Intent(c, TabPerfilActivity.class);
        i.putExtra("isMe", true);
        c.startActivity(i);
    }

    public View getProfileNotLoggedView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {
        NavMenuProfile profileMenu = (NavMenuProfile) navDrawerItem;
        NavMenuItemHolder navMenuItemHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_not_logged_profile, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navmenuiprofile_label);
            TextView resumeView = (TextView) convertView.findViewById(R.id.navmenuprofile_resume);
            // Listeners are attached only at inflation because they do not depend on the item. A
            // recycled row keeps them, so tapping either the label or the summary leads to the
            // login screen.
            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startHomeLogin(v.getContext());
                }
            });
            resumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startHomeLogin(v.getContext());
                }
            });

            navMenuItemHolder = new NavMenuItemHolder();
            navMenuItemHolder.labelView = labelView;
            navMenuItemHolder.resume = resumeView;

            convertView.setTag(navMenuItemHolder);
        }

        // navMenuItemHolder is still null when convertView was recycled, so the holder is
        // recovered from the tag set when the row was inflated.
        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        navMenuItemHolder.labelView.setText(profileMenu.getLabel());
        navMenuItemHolder.resume.setText(profileMenu.getAbout());

        return convertView;
    }

    public View getProfileView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {
        NavMenuProfile profileMenu = (NavMenuProfile) navDrawerItem;
        NavMenuItemHolder navMenuItemHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_profile, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navmenuiprofile_label);
            TextView resumeView = (TextView) convertView.findViewById(R.id.navmenuprofile_resume);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.navmenuprofile_photo);
            // On this row the photo and the summary open the profile screen, not the label.
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPerfil(v.getContext());
                }
            });
            resumeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPerfil(v.getContext());
                }
            });

            navMenuItemHolder = new NavMenuItemHolder();
            navMenuItemHolder.labelView = labelView;
            navMenuItemHolder.resume = resumeView;
            navMenuItemHolder.photo = iconView;

            navMenuItemHolder.photo.setBackgroundDrawable(profileMenu.getPhoto());

            convertView.setTag(navMenuItemHolder);
        }

        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        // Rebinding the photo, label and summary on every call stops a recycled row from showing
        // the previous item's data.
        navMenuItemHolder.photo.setBackgroundDrawable(profileMenu.getPhoto());
        navMenuItemHolder.labelView.setText(profileMenu.getLabel());
        navMenuItemHolder.resume.setText(profileMenu.getAbout());

        return convertView;
    }

    public View getItemView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {

        NavMenuItem menuItem = (NavMenuItem) navDrawerItem;
        NavMenuItemHolder navMenuItemHolder = null;
        pbar = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_item, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navmenuitem_label);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.navmenuitem_icon);

            navMenuItemHolder = new NavMenuItemHolder();
            navMenuItemHolder.labelView = labelView;
            navMenuItemHolder.iconView = iconView;

            convertView.setTag(navMenuItemHolder);
        }

        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuItemHolder) convertView.getTag();
        }

        navMenuItemHolder.labelView.setText(menuItem.getLabel());

        String urlIcon = menuItem.getIcon();
        // When isDrawable is false, the icon string is handed to Picasso as a location to load.
        // Picasso fetches it asynchronously into the holder's ImageView.
        if(!menuItem.isDrawable()) {
            Picasso.with(convertView.getContext()).load("" + urlIcon).into(navMenuItemHolder.iconView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {

                }
            });
        }else{
            Context context = navMenuItemHolder.iconView.getContext();
            // The icon string is looked up as a drawable name in this app's package, so "ic_home"
            // would resolve to the id of R.drawable.ic_home. getIdentifier returns 0 when no
            // drawable has that name.
            int id = context.getResources().getIdentifier(menuItem.getIcon(), "drawable", context.getPackageName());
            Picasso.with(convertView.getContext()).load(id).into(navMenuItemHolder.iconView);
        }
        return convertView;
    }

    public View getSectionView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {

        NavMenuSection menuSection = (NavMenuSection) navDrawerItem;
        NavMenuSectionHolder navMenuItemHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_wait, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navmenusection_label);

            navMenuItemHolder = new NavMenuSectionHolder();
            navMenuItemHolder.labelView = labelView;

            convertView.setTag(navMenuItemHolder);
        }

        if (navMenuItemHolder == null) {
            navMenuItemHolder = (NavMenuSectionHolder) convertView.getTag();
        }

        // Section rows show only their label; their holder is recovered the same way as for menu
        // items.
        navMenuItemHolder.labelView.setText(menuSection.getLabel());

        return convertView;
    }

    public View getWaitingView(View convertView, ViewGroup parentView, NavDrawerItem navDrawerItem) {

        NavMenuWaiting menuWaiting = (NavMenuWaiting) navDrawerItem;
        NavMenuWaitHolder navMenuWaitHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.navdrawer_wait, parentView, false);

            TextView labelView = (TextView) convertView.findViewById(R.id.navwait_label);

            navMenuWaitHolder = new NavMenuWaitHolder();
            navMenuWaitHolder.labelView = labelView;

            convertView.setTag(navMenuWaitHolder);
        }

        if (navMenuWaitHolder == null) {
            navMenuWaitHolder = (NavMenuWaitHolder) convertView.getTag();
        }

        // Waiting rows show only their label text.
        navMenuWaitHolder.labelView.setText(menuWaiting.getLabel());

        return convertView;
    }


    @Override
    public int getViewTypeCount() {
        // types 0 to 4
        return 5;
    }

    @Override
    public int getItemViewType(int position) {

        // ListView requires this value to lie between 0 and getViewTypeCount() - 1, so every item
        // type must stay within 0 to 4. PROFILE_TYPE (2) and PROFILE_TYPE_NOT_LOGGED (3) fit this
        // range.
        return getItem(position).getType();
    }

    @Override
    public boolean isEnabled(int position) {
        // Delegating to the item lets rows whose isEnabled is false, such as profile rows, ignore
        // list clicks. Their child views still handle taps.
        return getItem(position).isEnabled();
    }

    /**
     * Shared by menu and profile rows. Each builder fills only the fields its layout has, and the
     * rest stay null.
     */
    private static class NavMenuItemHolder {
        private TextView labelView;
        private TextView resume;
        private ImageView iconView;
        private ImageView photo;
        private ProgressBar pbar;
    }
    private class NavMenuSectionHolder {
        private TextView labelView;
    }
    private class NavMenuWaitHolder {
        private TextView labelView;
        private ImageView imageView;
    }

}
