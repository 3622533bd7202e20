/*
 * Shows stored promotions in a grid fed by a CursorLoader over the promo content provider, after
 * first asking the DB helper to trim the promo table. Tapping a cell, or choosing View from its
 * long-press menu, opens the detail screen for that row's content URI. It then marks the row read
 * through an asynchronous update whose completion clears the matching push notification. Choosing
 * Delete asks for confirmation, and a background task then removes the row and its cached image
 * and clears the notification too. The adapter's cursor is shared state: the loader swaps it in
 * and out, and the delete path repositions it to read an image URL.
 */
package com.torrira.melon.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.torrira.melon.R;
import com.torrira.melon.activity.DetailPromoActivity;
import com.torrira.melon.adapter.PromoAdapter;
import com.torrira.melon.db.NotifyingAsyncQueryHandler;
import com.torrira.melon.db.PromoDBHelper;
import com.torrira.melon.db.tables.TablePromo;
import com.torrira.melon.menu.MenuFunction;
import com.torrira.melon.util.Utils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import timber.log.Timber;

public class PromoFragment extends BaseFragment implements
			LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener,
			NotifyingAsyncQueryHandler.AsyncQueryListener{
	
	/**
	 * Loader id passed to initLoader; onCreateLoader does not check it because this fragment
	 * starts only this one loader.
	 */
	private static final int PROMO_CURSOR_LOADER = 1 ;
	
	/**
	 * Context menu item ids; onContextItemSelected switches on these values.
	 */
	private static final int DELETE_ID = 2;
	
	private static final int VIEW_ID = 3;
	
	private static final int DEBUG_ID = 4;
	
	/**
	 * Token for the read-flag update; onUpdateComplete acts only on this token, so any other
	 * completion is ignored.
	 */
	private static final int TOKEN_UPDATE_READ_FLAG = 2;

	private GridView gridPromo;
	
	private MenuFunction menuFunction;
	
	private PromoAdapter adapter;
	
	/**
	 * A ViewStub inflates its layout the first time setVisibility(VISIBLE) is called: the progress
	 * stub is shown at once, the empty stub only when a load returns no rows.
	 */
	private ViewStub stubProgress;
    private ViewStub stubEmpty;
    
    private int mAnimationDuration;
	
	/**
	 * The arguments bundle is empty; nothing is read back from it.
	 */
	public static PromoFragment newInstance(){
		Bundle args = new Bundle();
		PromoFragment fragment = new PromoFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_promo, container, false);
		gridPromo = (GridView) rootView.findViewById(R.id.grid_current_promo);
		
		stubProgress = (ViewStub) rootView.findViewById(R.id.stub_progress_promo);
        // The spinner stays up from view creation until onLoadFinished hides it.
        stubProgress.setVisibility(View.VISIBLE);
        
        stubEmpty = (ViewStub) rootView.findViewById(R.id.stub_empty_promo);
        
        mAnimationDuration = getResources().getInteger(
                android.R.integer.config_mediumAnimTime);
        
        // Long-pressing a cell opens the menu built in onCreateContextMenu, and the pressed row
        // reaches onContextItemSelected as AdapterContextMenuInfo.
        registerForContextMenu(gridPromo);
        
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    menuFunction = new MenuFunction(getActivity(), getActivity());
		new PromoDBHelper(getActivity()).trimPromo();
		getLoaderManager().initLoader(PROMO_CURSOR_LOADER, null, this);
		// The adapter starts with no cursor; onLoadFinished swaps in each loaded cursor and
		// attaches the adapter to the grid only when rows exist.
		adapter = new PromoAdapter(getActivity(), null, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebinds the visible cells so changes made while away, such as the read flag set by
		// showPromoDetail, are shown.
		if (adapter != null)
			adapter.notifyDataSetChanged();
		gridPromo.setOnItemClickListener(this);
	}
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, DELETE_ID, 0, R.string.delete);
        menu.add(0, VIEW_ID, 0, R.string.view);
    }
	
	 @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // With a cursor-backed adapter this is the row's _id, which is why the projection includes
        // that column.
        final long promoId = info.id;

        boolean result = true;

        switch (item.getItemId()) {
        	
	        case VIEW_ID:
	           showPromoDetail(promoId);
	           break;
	
            case DELETE_ID:
                // Moves the shared cursor to the pressed row so getImageUrl reads that row; the
                // URL and id are copied into finals now because the cursor can move or be swapped
                // before the user answers.
                adapter.getCursor().moveToPosition(info.position);
                final String imgUrl = adapter.getImageUrl();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        		dialogBuilder.setMessage(R.string.delete_promo_prompt)
        		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				// The delete itself runs on a background thread through DeletePromoTask.
        				DeletePromoTask deleteTask = new DeletePromoTask(promoId, imgUrl);
        				deleteTask.execute();
        			}
        		})
        		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int id) {
        				dialog.cancel();
        			}
        		});
        		AlertDialog prompt = dialogBuilder.create();
        	    prompt.show();
                break;
                
            case DEBUG_ID:
            	ContentValues values = new ContentValues();
        	    values.put("read_flag", 0);
            	getActivity().getContentResolver().update(TablePromo.CONTENT_URI, values, null, null);
            	break;

            default:
                result = super.onContextItemSelected(item);
                break;
        }

        return result;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only these columns are queried, with no selection and no sort order, so every row comes
		// back in the provider's default order.
		String[] projection = new String[] {
				"_id",
				"title",
				"inserted",
				"img_url",
				"read_flag"
		};
		return new CursorLoader(getActivity(), TablePromo.CONTENT_URI,
				projection, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
		Timber.i("onLoadFinished");
		stubProgress.setVisibility(View.INVISIBLE);
		// moveToFirst doubles as an emptiness test: true means the result has at least one row.
		if (result.moveToFirst()){
			gridPromo.setVisibility(View.VISIBLE);
			adapter.swapCursor(result);
			gridPromo.setAdapter(adapter);
		}
		else {
			gridPromo.setVisibility(View.INVISIBLE);
			// The empty cursor is still swapped in so the adapter does not keep the previous
			// cursor, which the loader manages.
			adapter.swapCursor(result);
			stubEmpty.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader releases the cursor.
		adapter.swapCursor(null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// id is the row id supplied by the adapter, the same value the context menu uses.
		showPromoDetail(id);
	}
	
	@Override
	public void onQueryComplete(int token, Object cookie, Cursor cursor) {
	}
	
	@Override
	public void onUpdateComplete(int token, Object cookie, int result) {
		switch (token){
		case TOKEN_UPDATE_READ_FLAG:
			// cookie is the promo id string set in showPromoDetail, for example "42", and selects
			// the notification to clear.
			Timber.i("Update cookie : %s Result : %s", cookie, result);
			Utils.clearPushNotification(getActivity(), (String) cookie);
			break;
		}
	}
	
	@Override
	public void onDeleteComplete(int token, Object cookie, int result) {
		
	}
	
	private void crossfadeAnimation(final View hideView, final View showView){
		ViewHelper.setAlpha(showView, 0f);
		ViewPropertyAnimator.animate(showView)
		.alpha(1f)
		.setDuration(mAnimationDuration)
		.setListener(null);
		
		ViewPropertyAnimator.animate(hideView)
		.alpha(0f)
		.setDuration(mAnimationDuration)
		.setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				hideView.setVisibility(View.INVISIBLE);
                showView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void showPromoDetail(long id){
		Intent startIntent = new Intent(getActivity(), DetailPromoActivity.class);
		// The detail screen gets the row URI: id 42 gives CONTENT_URI with /42 appended.
		startIntent.setData(ContentUris.withAppendedId(TablePromo.CONTENT_URI, id));
		getActivity().startActivity(startIntent);
		
		// Mark the promo as read
		NotifyingAsyncQueryHandler queryHandler = new NotifyingAsyncQueryHandler(getActivity().getContentResolver(), this);
		ContentValues values = new ContentValues();
		values.put("read_flag", 1);
		// The id is passed both as the cookie for onUpdateComplete and as the argument for _id=?;
		// the update runs asynchronously, after the activity has been started.
		queryHandler.startUpdate(TOKEN_UPDATE_READ_FLAG, String.valueOf(id),
				TablePromo.CONTENT_URI, values, "_id=?", new String[]{String.valueOf(id)});
		
	}
	
	/**
	 * Shows a blocking progress dialog, deletes one promo row and its cached image off the UI
	 * thread, then either shows a failure toast or clears the promo's notification.
	 */
	private class DeletePromoTask extends AsyncTask<Void, Void, Boolean> {
		
		/**
		 * Built when the task is constructed inside the dialog click handler on the UI thread,
		 * using the activity context that a dialog requires.
		 */
		private final ProgressDialog dialog = new ProgressDialog(getActivity());;
		
		/**
		 * The application context is used in the background and in onPostExecute, when the
		 * fragment's activity may no longer be attached.
		 */
		private final Context appContext = getActivity().getApplicationContext();
		
		private long id;
		
		private String imgUrl;
		
		public DeletePromoTask(long id, String imgUrl){
			this.id = id;
			this.imgUrl = imgUrl;
		}

        @Override
        protected void onPreExecute() {
        	
        	dialog.setMessage(getString(R.string.msg_deleting_wait));
        	// Not cancellable, so the user cannot close it while the delete runs.
        	dialog.setCancelable(false);
        	dialog.show(); 
        	
        }

        @Override
        protected Boolean doInBackground(final Void... params) {
        	
        	boolean deletePromo;
        	
        	Uri uri = ContentUris.withAppendedId(TablePromo.CONTENT_URI, id);
        	
        	ContentResolver cr = appContext.getContentResolver();
        	
        	// Deletes by the id-appended URI; a count of 0 means no row matched, and the task then
        	// reports failure.
        	int delCount = cr.delete(uri, null, null);
    		if (delCount > 0) {
				Timber.d("Delete Promo with Id : %d success", id);
			
				if (imgUrl != null){
					Timber.d("Image URL : %s", imgUrl);
					// The cache object is built over the app's cache directories and names files
					// by hashing the URL, which is how removeFromCache locates the file; its
					// result is only logged and does not change the task result.
					boolean deleteImgCache = DiskCacheUtils.removeFromCache(imgUrl, new UnlimitedDiskCache(
							StorageUtils.getCacheDirectory(appContext), 
							StorageUtils.getCacheDirectory(appContext, false), 
							new HashCodeFileNameGenerator()));
		
					if (deleteImgCache) {
						Timber.d("Success Delete Image Cache File : %s", imgUrl);
					} else {
						Timber.d("Failed Delete Image Cache File : %s", imgUrl);
					}
				}
    			
    			deletePromo = true;
    		} else {
    			deletePromo = false;
    		}
			
			return deletePromo;
			
        }

        @Override
        protected void onPostExecute(final Boolean deletePromo) {
        	// Dismisses only if the dialog is still showing.
        	if (dialog.isShowing()) {
                dialog.dismiss();
            }
        	if (!deletePromo) {
        		Toast.makeText(appContext, R.string.delete_promo_fail, Toast.LENGTH_SHORT).show();
        	} else {
        		// Clears the notification keyed by the promo id string, the same key
        		// onUpdateComplete uses after a read.
        		Utils.clearPushNotification(appContext, String.valueOf(id));
        	}
        }
    }
}
