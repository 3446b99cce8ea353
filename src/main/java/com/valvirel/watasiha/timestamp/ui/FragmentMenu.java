/*
 * Shows an overflow icon that opens a popup menu built in createMenu. The menu items go to
 * MainController for shortcut, backup, restore and CSV work, or to the optional CallBack for
 * actions on found records. Each time the icon is tapped, the found-record items are enabled only
 * if a CallBack is set. One ExportCsv is created lazily, set up for either all records or the
 * current find, and then passed to controller.createCsv.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.appcompat.widget.AppCompatImageView;

import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.MainController;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.database.ExportCsv;

public class FragmentMenu extends AppCompatImageView{
	/**
	 * Null until createMenu runs; the click listener that shows the menu is also set there, so
	 * tapping the icon does nothing before createMenu.
	 */
	private PopupMenu menu;
	/**
	 * When this is null, the copy, share and found-record export items are disabled and their
	 * cases do nothing.
	 */
	private CallBack callBack;
	public void setFindingAllCallBack(CallBack callBack){
		this.callBack=callBack;
	}
	/**
	 * Reused by every export and configured again before each createCsv call.
	 */
	private ExportCsv exportCsv;

	public FragmentMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setImageResource(R.drawable.ic_baseline_more_vert_24);
	}

	public void createMenu(final MainActivity mainActivity, final MainController controller) {
		// インスタンスを生成
		menu = new PopupMenu(mainActivity, this);
		MenuInflater inflater = menu.getMenuInflater();
		inflater.inflate(R.menu.fragment_menu, menu.getMenu());
		// The title becomes the copy or share string followed by the all_of_found_record string in
		// parentheses; this must run after inflate, since findItem needs the inflated items.
		setTitleAllOfFound(mainActivity,R.id.copy_to_clipboard_all,R.string.copy_to_clipboard);
		setTitleAllOfFound(mainActivity,R.id.share_all,R.string.share);

		// 項目が選択された時
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				switch (item.getItemId()) {
					case R.id.write_review:
						// Opens this app's store listing for its package name through an
						// ACTION_VIEW intent.
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="+mainActivity.getPackageName()));
						mainActivity.startActivity(intent);
						break;
					case R.id.shortcut_register:
						controller.registerShortCut();
						break;
					case R.id.copy_to_clipboard_all:
						if( callBack !=null){
							callBack.copyAllOfFound();
						}
						break;
					case R.id.share_all:
						if( callBack !=null){
							callBack.shareAllOfFound();
						}
						break;
					case R.id.export_csv_found_records:
						if( callBack !=null){
							// The callback fills the find conditions into the shared ExportCsv
							// before the controller writes the file.
							callBack.setFindingConditionOfCsv(getExportCsv());
							controller.createCsv(getExportCsv());
						}
						break;
					case R.id.export_csv_all:
						getExportCsv().setAll();
						controller.createCsv(getExportCsv());
						break;
					case R.id.create_backup:
						controller.createBackup();
						break;
					case R.id.restore_backup:
						controller.loadBackup();
						break;
				}
				// Returns false for every item, so the click is not reported as consumed.
				return false;
			}
		});
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputed on every tap, so setting or clearing the callback after createMenu
				// takes effect the next time the menu opens.
				boolean isExportCsvAndShareAndCopyToClipboardAvailable= callBack !=null;
				menu.getMenu().findItem(R.id.export_csv_found_records).setEnabled(isExportCsvAndShareAndCopyToClipboardAvailable);
				menu.getMenu().findItem(R.id.copy_to_clipboard_all).setEnabled(isExportCsvAndShareAndCopyToClipboardAvailable);
				menu.getMenu().findItem(R.id.share_all).setEnabled(isExportCsvAndShareAndCopyToClipboardAvailable);
				menu.show();
			}
		});
	}
	private void setTitleAllOfFound(Context context, int menuId, int titleId){
		menu.getMenu().findItem(menuId).setTitle(context.getString(titleId)+" ("+context.getString(R.string.all_of_found_record)+")");
	}
	/**
	 * Creates the exporter on first use only; later exports get the same object.
	 */
	private ExportCsv getExportCsv(){
		if( exportCsv ==null){
			exportCsv=new ExportCsv();
		}
		return exportCsv;
	}

	public interface CallBack{
		void copyAllOfFound();
		void shareAllOfFound();
		void setFindingConditionOfCsv(ExportCsv exportCsv);
	}
}
