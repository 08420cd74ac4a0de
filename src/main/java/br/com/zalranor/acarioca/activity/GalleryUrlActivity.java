package br.com.zalranor.acarioca.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import br.com.zalranor.acarioca.R;

import com.squareup.picasso.Picasso;

/**
 * The place's photo gallery: one page per URL of the urlsImagens extra, titled with the nomeEstab
 * extra.
 */
public class GalleryUrlActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_url);

		setTitle(getIntent().getStringExtra("nomeEstab"));

		final String[] urls = getIntent().getStringArrayExtra("urlsImagens");

		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(GalleryUrlActivity.this);
				Picasso.with(GalleryUrlActivity.this).load(urls[position]).into(image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
