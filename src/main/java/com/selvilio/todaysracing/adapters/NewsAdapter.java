/*
 * Renders a mixed news list in which each News item's resource id picks the row type. A
 * news_list_item id gives an article row, an ad_layout id gives an ad view taken from an
 * AdViewHelper, and any other id gives a header row inflated from that layout. Article rows show
 * the title, timestamp and a thumbnail loaded through ImageLoader, and they are the only rows
 * enabled for clicks.
 */
package com.selvilio.todaysracing.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvilio.todaysracing.R;
import com.selvilio.todaysracing.TodaysRacing;
import com.selvilio.todaysracing.domain.AdData;
import com.selvilio.todaysracing.domain.News;
import com.selvilio.todaysracing.imageloader.ImageLoader;
import com.selvilio.todaysracing.util.AdViewHelper;

/**
 * 
 * {@link ArrayAdapter} class for news List.
 * 
 */
public class NewsAdapter extends ArrayAdapter<News>{
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private ImageLoader imageLoader;
	private AdViewHelper adViewHelper;

	public NewsAdapter(Context context) {
		super(context, 0);
		this.mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(context);
		// The ad helper is created only for unsubscribed users. getAdView calls it without a
		// check, so ad rows must appear in the list only when the user is not subscribed.
		if(!((TodaysRacing) this.mContext.getApplicationContext()).isSubscribed()){
			adViewHelper = new AdViewHelper(context, R.string.dfp_ad_unit_news_50, R.string.dfp_ad_unit_news_250);
		}

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		News news = getItem(position);
		// Rows are inflated fresh on every call instead of recycling convertView; the one
		// exception is an ad row with an unrecognised unit.
		switch (news.getResouce()) {
		case R.layout.news_list_item:
			return getNewsDetailsView(news,position);
		case R.layout.ad_layout:
			return getAdView(convertView,news.getAdData());

		default:
			break;
		}
		return getHeaderView(news);
	}

	private View getHeaderView(News news) {
		View headerView = mLayoutInflater.inflate(news.getResouce(), null);
		TextView headerTxtView = (TextView) headerView.findViewById(R.id.txt_news_header);
		headerTxtView.setText(news.getTitle());
		TodaysRacing todaysRacing=(TodaysRacing)mContext.getApplicationContext();
		headerTxtView.setTypeface(todaysRacing.getBoldTypeFace());
		return headerView;
	}

	private View getAdView(View convertView, AdData adData) {
		// The 50 unit gives the small ad view and the 250 unit the medium one. Any other id
		// returns convertView, which may be null.
		switch (adData.getAdUnitId()){
			case R.string.dfp_ad_unit_news_50:
				return adViewHelper.getSmallAdView_1();
			case R.string.dfp_ad_unit_news_250:
				return adViewHelper.getMediumAdView();
			default:
				return convertView;
		}
	}


	private View getNewsDetailsView(News news,int position) {

		final View newsView = mLayoutInflater.inflate(news.getResouce(), null);

		TextView txtTitle = (TextView) newsView.findViewById(R.id.txt_news_item_title);
		txtTitle.setText(news.getTitle());
		TodaysRacing todaysRacing=(TodaysRacing)mContext.getApplicationContext();
		txtTitle.setTypeface(todaysRacing.getBoldTypeFace());
		TextView txtTimestamp = (TextView) newsView.findViewById(R.id.txt_timestamp);
		txtTimestamp.setText(news.getTimestamp());
		txtTimestamp.setTypeface(todaysRacing.getRegularTypeFace());
		ImageView imgView = (ImageView) newsView.findViewById(R.id.img_icon);
		// An image URL equal to the literal "[]" means there is no image, so the item's default
		// image URL is loaded instead.
		if (!news.getImageUrl().equals("[]")) {
			imageLoader.DisplayImage(news.getImageUrl(), imgView);

		} else {
			imageLoader.DisplayImage(news.getDefaultImgUrl(), imgView);

		}

		return newsView;
	}

	@Override
	public boolean isEnabled(int position) {

		// Header and ad rows are disabled, so only article rows respond to clicks.
		return getItem(position).getResouce() == R.layout.news_list_item;

	}

}
