/*
 * Shows products in a list from two parallel lists. pdtDataList decides the row count, and imgList
 * supplies each row's image URL at the same position. imgList must therefore hold at least as many
 * entries as pdtDataList, or getView throws. A new row is inflated with a ViewHolder tag. A
 * recycled row is first cleared by resetViewHolder and then rebound with title, struck-through old
 * price, new price, hot-or-new badge and an image loaded through ImageLoader.
 */
package com.norvovex.app.hro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvovex.app.hro.R;
import com.norvovex.app.hro.entities.BannerImage;
import com.norvovex.app.hro.entities.ProductListItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class ProductListItemAdapter extends BaseAdapter{

	private List<ProductListItem> pdtDataList;
	private List<BannerImage> imgList;
	private Context context;
	
	public ProductListItemAdapter(Context context,List<ProductListItem> pdtDataList, List<BannerImage> imgList) {
		this.context=context;
		this.pdtDataList = pdtDataList;
		this.imgList=imgList;
	}
	@Override
	public int getCount() {
		return pdtDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return pdtDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Clears all five views so a reused row shows nothing of its previous product while the new
	 * image is still loading.
	 */
	protected void resetViewHolder(ViewHolder viewHolder){
		viewHolder.ivPdtImg.setImageDrawable(null);
        viewHolder.tvPdtTitle.setText(null);
        viewHolder.tvPdtOldPrice.setText(null);
        viewHolder.tvPdtNewPrice.setText(null);
        viewHolder.ivHotOrNew.setImageDrawable(null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// 获取LayoutInflater对象
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 判断convertView是否存在
		if (convertView == null) {
			// 将xml对象映射成一个view对象，layout为布局文件
			convertView = inflater.inflate(R.layout.product_list_item, null);
			holder=new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder=(ViewHolder)convertView.getTag();
			// Only reused rows need clearing; a freshly inflated row starts empty.
			this.resetViewHolder(holder);
		}
        holder.tvPdtTitle.setText(pdtDataList.get(position).getGoodsName());
        holder.tvPdtOldPrice.setText(pdtDataList.get(position).getOldprice());
        // The strike-through flag is ORed into the existing paint flags, so other flags stay.
        // Applying it again to a reused row changes nothing.
        holder.tvPdtOldPrice.getPaint().setFlags(holder.tvPdtOldPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tvPdtNewPrice.setText(pdtDataList.get(position).getNewPrice());
        // getHotOrNewImg is used as a drawable resource ID.
        holder.ivHotOrNew.setImageResource(pdtDataList.get(position).getHotOrNewImg());
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).build();
		ImageLoader.getInstance().init(configuration);
		ImageLoader imageLoader=ImageLoader.getInstance();
		// This lookup uses the same position as pdtDataList, so a shorter imgList ends in
		// IndexOutOfBoundsException.
		imageLoader.displayImage(imgList.get(position).getUrl(),holder.ivPdtImg);
		return convertView;
	}
	
	static class ViewHolder{
		ImageView ivPdtImg;
		TextView tvPdtTitle;
		TextView tvPdtNewPrice;
		TextView tvPdtOldPrice;
		ImageView ivHotOrNew;

		 
		public ViewHolder(View convertView) {
			ivPdtImg = (ImageView) convertView.findViewById(R.id.iv_pdt_img);
			tvPdtTitle = (TextView) convertView.findViewById(R.id.tv_pdt_title);
			tvPdtNewPrice = (TextView) convertView.findViewById(R.id.tv_pdt_new_price);
			// The old-price field is bound to the tv_pdt_price view.
			tvPdtOldPrice = (TextView) convertView.findViewById(R.id.tv_pdt_price);
			ivHotOrNew = (ImageView) convertView.findViewById(R.id.iv_hot_or_new);
		}
		
	}

}
