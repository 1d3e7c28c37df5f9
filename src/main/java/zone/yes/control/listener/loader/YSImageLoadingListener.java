/*
 * When a load starts, records whether the image is already in the memory cache, under a key built
 * from the URI and the screen size. It then puts a placeholder into the target view, chosen by the
 * view's id. When loading completes with a bitmap, it fades the image in only if it was not cached
 * and the fade time is nonzero. The cache flag is a single field shared across calls, so it
 * reflects the latest onLoadingStarted on this instance.
 */
package zone.yes.control.listener.loader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import zone.yes.R;
import zone.yes.common.constant.CommonConstant;

/**
 * 图片加载监听：开始加载时记录是否命中内存缓存，并按控件设置占位图；
 * 
 * 未命中缓存时，加载完成后淡入显示
 *
 */
public class YSImageLoadingListener implements ImageLoadingListener {
	private boolean imageCache = false;
	/**
	 * Replaced by the constructor's value; passing 0 turns the fade off.
	 */
	private int imageAnimateTime = 300;
	
	public YSImageLoadingListener(int imageAnimateTime){
		this.imageAnimateTime = imageAnimateTime;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		ImageSize imageSize = new ImageSize(CommonConstant.MOBSCREENWIDTH,CommonConstant.MOBSCREENHEIGHT);
		String memoryCacheKey = MemoryCacheUtils.generateKey(imageUri, imageSize);
		// True when the memory cache already holds a bitmap for this key, so a cached image
		// appears without animation.
		imageCache = ImageLoader.getInstance().getMemoryCache().get(memoryCacheKey) != null ? true : false;

		setBackgroundImage(view);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null) {
			// Cast without a type check, so the view must be an ImageView here.
			ImageView imageView = (ImageView) view;
			// 是否第一次显示
			if (!imageCache && imageAnimateTime != 0) {
				// 图片淡入效果
				FadeInBitmapDisplayer.animate(imageView, imageAnimateTime);
			}
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}

	public boolean isImageCache() {
		return imageCache;
	}
	
	private void setBackgroundImage(View view){
		// Ids matched by no case get the dark black placeholder through default; the four ids in
		// the empty case keep whatever image they already show.
		switch (view.getId()) {
		
		case R.id.iv_scroll_item:
		case R.id.iv_topic_item:
		case R.id.item_focus_img_avatar:
		case R.id.item_focus_front_img_avatar:
		case R.id.list_img_avatar:
		case R.id.view_slider_image:
			// Each case checks the type first, so a view of another kind with one of these ids
			// gets no placeholder.
			if(view instanceof ImageView){
				((ImageView)view).setImageResource(R.color.ys_dark_black);
			}
			break;
			
		case R.id.iv_my_following_user_avatar:
			if(view instanceof ImageView){
				((ImageView)view).setImageResource(R.color.ys_smoke_light);
			}
			break;

		case R.id.itemlite_img_photo:
		case R.id.item_detail_img_photo:
			 if(view instanceof ImageView){
				((ImageView)view).setImageResource(R.drawable.img_load_failed);
			}
			
			break;
			
		case R.id.img_user_banner:
		case R.id.img_user_badge:
		case R.id.img_today_weather_icon:
		case R.id.img_user_avatar:
			break;
			
		default:
			if(view instanceof ImageView){
				((ImageView)view).setImageResource(R.color.ys_dark_black);
			}
			break;
		}
	}
}
