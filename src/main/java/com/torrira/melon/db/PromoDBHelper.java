/*
 * Keeps the promo table to a bounded number of newest rows and removes everything that falls
 * outside that bound. trimPromo starts an async query, through NotifyingAsyncQueryHandler, for
 * every row not among the newest promoCount rows by inserted. onQueryComplete receives that cursor
 * and clears each row's push notification. It then starts an async delete for those ids and
 * removes their images from the Universal Image Loader disk cache on a new thread. countPromo runs
 * a count query whose single value onQueryComplete reads and logs, and the three token constants
 * route each started operation to its branch in the callbacks.
 */
package com.torrira.melon.db;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.torrira.melon.TorriRaApp;
import com.torrira.melon.db.tables.TablePromo;
import com.torrira.melon.settings.PreferencesController;
import com.torrira.melon.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class PromoDBHelper implements NotifyingAsyncQueryHandler.AsyncQueryListener{
	/**
	 * Each async operation is started with one of these tokens, and the callbacks switch on it, so
	 * the three values must stay distinct.
	 */
	private static final int TOKEN_PROMO_COUNT = 1;
	private static final int TOKEN_PROMO_LIMIT = 2;
	private static final int TOKEN_PROMO_DELETE = 3;
	
	private Context ctx;
	private int promoCount;
	
	
	public PromoDBHelper(Context ctx){
		this.ctx = ctx;
		PreferencesController preferencesController = TorriRaApp.getPreferencesController();
		// The limit is read once here, so a preference change after construction does not affect
		// the trims this instance performs.
		this.promoCount = preferencesController.getPreferencesPromoLimit();
		
	}
	
	
	public void trimPromo(){
		Timber.i("trimPromo");
		final NotifyingAsyncQueryHandler asyncQoueryHandler = new NotifyingAsyncQueryHandler(ctx.getContentResolver(), this);
		// The subquery keeps the promoCount newest ids by inserted, and the outer selection
		// matches every other row. With 25 rows and promoCount 20, the query returns the 5 oldest
		// rows; with 0, LIMIT 0 keeps nothing and every row is returned.
		String selection = "_id NOT IN (SELECT _id FROM promo ORDER BY inserted DESC limit " + promoCount + ")";
		
		Timber.i("Selection : %s" , selection);
		
		// The cursor arrives in onQueryComplete under TOKEN_PROMO_LIMIT, and only the columns read
		// there (_id, title, img_url) are needed from ALL_COLUMNS.
		asyncQoueryHandler.startQuery(TOKEN_PROMO_LIMIT, null, TablePromo.CONTENT_URI, TablePromo.ALL_COLUMNS, selection, null, null);
		
		
	}
	
	public void countPromo(){
		Timber.i("countPromo");
		String[] PROJECTION = new String[] {
		    "count (*) AS _count"
		};
		final NotifyingAsyncQueryHandler asyncQoueryHandler = new NotifyingAsyncQueryHandler(ctx.getContentResolver(), this);
		// The projection yields one row with a single _count column, which the TOKEN_PROMO_COUNT
		// branch reads by that name.
		asyncQoueryHandler.startQuery(TOKEN_PROMO_COUNT, TablePromo.CONTENT_URI, PROJECTION);
	
	}

	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		
		
	}

	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
		Timber.i("onDeleteComplete, Result : %s" , result);
		
	}

	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
		Timber.i("onQueryComplete");
		Boolean isUIThread = false;
		// The result is used only for the log line below, which shows the thread the callback runs
		// on.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			isUIThread = true;
		} else {
			isUIThread = false;
		}  
		Timber.i("On Main Thread ? %b",isUIThread);	
		switch(token){
			case TOKEN_PROMO_COUNT:{
				int rowCount = 0;
				//Should only return 1 rows
				if (cursor != null && cursor.moveToFirst()) {
					rowCount = cursor.getInt(cursor.getColumnIndexOrThrow("_count"));
					Timber.i("Data Count : %d" ,rowCount);
					cursor.close();
				}
				break;
			}
			case TOKEN_PROMO_LIMIT:{
				if(cursor != null){
					// Both lists are final so that the cache-clearing Runnable below can still
					// read them after the cursor has been closed.
					final List<String> idList = new ArrayList<String>();
					final List<String> imgUrlList = new ArrayList<String>();
					while (cursor.moveToNext() && cursor!= null) {
						long promo_id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
						String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
						String img_url = cursor.getString(cursor.getColumnIndexOrThrow("img_url"));
						Timber.i("ID : %d , title : %s" , promo_id, title);
						idList.add(String.valueOf(promo_id));
						imgUrlList.add(img_url);
					}
					cursor.close();
					if(idList.size() > 0){
						for(String id : idList){
							// Each promo id is also the key for its push notification, which is
							// cleared before the row itself is deleted.
							Utils.clearPushNotification(this.ctx, id);
						}
						// The ids come from longs, so the IN list holds only digits and commas;
						// for example, ids 4 and 7 give the selection _id IN (4,7).
						String strIds = join(idList, ",");
						Timber.i("Id List : %s" ,strIds);
						StringBuilder selection = new StringBuilder();
						selection.append("_id");
						selection.append(" IN (" + strIds);
						selection.append(")");
						Timber.i("Selection %s" , selection);
						NotifyingAsyncQueryHandler asyncQoueryHandler = new NotifyingAsyncQueryHandler(ctx.getContentResolver(), this);
						asyncQoueryHandler.startDelete(TOKEN_PROMO_DELETE,null,TablePromo.CONTENT_URI,selection.toString(),null);
					} 
					
					//Delete image cache, process it on other thread
					new Thread(new Runnable(){
						// Runs on its own thread so that file deletion does not block the
						// callback. The thread starts even when no rows matched, and in that case
						// the empty list makes it a no-op.
						public void run(){
							if(imgUrlList.size() > 0){
								for(String imgUrl : imgUrlList){
									if(imgUrl != null){
										Timber.d("Image URL : %s",imgUrl);
										// A file is found only if the images were cached under
										// this same cache directory with HashCodeFileNameGenerator
										// naming. The cache object is rebuilt for every URL.
										DiskCache discCache = new UnlimitedDiskCache(StorageUtils.getCacheDirectory(ctx),StorageUtils.getCacheDirectory(ctx,false),new HashCodeFileNameGenerator());
										boolean isDelete = DiskCacheUtils.removeFromCache(imgUrl, discCache);
										if(isDelete){
											Timber.d("Success Delete Image Cache File : %s" ,imgUrl);
										} else {
											Timber.d("Failed Delete Image Cache File : %s" , imgUrl);
										} 
									}
								}
							}
						}
					}).start();
				}
				break;
			}
			default:
				Timber.e("Unknown Query Token");
				break;
		}
		
	}
	
	/**
	 * Appends each item followed by the separator, then cuts off the final separator. For example,
	 * ["4","7"] builds "4,7," and returns "4,7"; an empty list returns "".
	 */
	private String join(List<String> stringList, String separator){
		StringBuilder stringBuilder = new StringBuilder();
		for(String text : stringList) {
			stringBuilder.append(text).append(separator);
		}
		if (stringBuilder.length() <= 0) {
			return "";
		}
		String build = stringBuilder.substring(0, stringBuilder.length() - separator.length());
		return build;
	}

}
