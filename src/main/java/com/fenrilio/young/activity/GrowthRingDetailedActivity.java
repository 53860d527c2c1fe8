/*
 * Shows one entry received in the "Info" extra: its title, author, date, optional synopsis, and a
 * list of its content pieces. listViewAdapter binds each piece by type: text is shown plainly, url
 * is linkified, multimedia is loaded as an image through ImageDownloadTask, and video-like names
 * are downloaded on a background thread to take a preview frame. Bitmaps, video paths and
 * rewritten server URLs are stored back on the entry's ContentInfo objects, so later bindings of
 * the same row reuse them. Tapping a video opens PlayVideoActivity.
 */
package com.fenrilio.young.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrilio.young.R;
import com.fenrilio.young.model.ContentInfo;
import com.fenrilio.young.model.GrowthRingInfo;
import com.fenrilio.young.tool.BaseActivity;
import com.fenrilio.young.tool.ImageDownloadTask;
import com.fenrilio.young.tool.Tool;

import java.util.concurrent.ExecutionException;

public class GrowthRingDetailedActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView lv_addedService_listview;
	private Context ctx;
	private TextView tv_title, tv_author, tv_synopsis, tv_date,
			tv_activity_title, tv_return;
	private LinearLayout mLl_fb;
	private RelativeLayout mRl_jj;
	private String choice = null;

	/**
	 * Replaced in initData by the entry from the intent; the adapter reads this field on every
	 * call.
	 */
	private GrowthRingInfo mInfo = new GrowthRingInfo();
	private listViewAdapter mAdapter = new listViewAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_growth_ring_detailed);
		AppManager.getInstance().addActivity(this);
		ctx = this;
		// initView must come first because initData writes into the views it finds.
		initView();
		initData();

	}

	private void initData() {
		Intent intent = getIntent();
		// Here "choice" only sets the title and picks the folder name for downloaded videos.
		choice = intent.getStringExtra("choice");

		// Precondition: the intent must carry a GrowthRingInfo under "Info", as the list screen
		// sends it.
		mInfo = (GrowthRingInfo) intent.getSerializableExtra("Info");
		tv_title.setText(mInfo.getBt());
		tv_author.setText(mInfo.getAuthor());
		tv_date.setText(mInfo.getDate());

		if (choice.equals("SchoolStyle")) {
			tv_activity_title.setText("学校风采");
		}
		// The synopsis view is made visible only when the entry has one.
		if (mInfo.getJj() != null) {
			tv_synopsis.setVisibility(View.VISIBLE);
			tv_synopsis.setText(mInfo.getJj());
		}
		// Attached after mInfo is set, so getCount reads the passed entry's content list.
		lv_addedService_listview.setAdapter(mAdapter);

	}

	private void initView() {
		mRl_jj = (RelativeLayout) findViewById(R.id.rl_jj);
		mLl_fb = (LinearLayout) findViewById(R.id.ll_fb);
		tv_activity_title = (TextView) findViewById(R.id.tv_activity_title);
		tv_return = (TextView) findViewById(R.id.tv_return);
		tv_title = (TextView) findViewById(R.id.tv_title);
		TextPaint mTextPaint = tv_title.getPaint();
		mTextPaint.setFakeBoldText(true);
		// 加粗标题
		tv_author = (TextView) findViewById(R.id.tv_author);
		tv_date = (TextView) findViewById(R.id.tv_date);
		lv_addedService_listview = (ListView) findViewById(R.id.lv_addedService_listview);
		tv_synopsis = (TextView) findViewById(R.id.tv_synopsis);
		tv_return.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		int Id = arg0.getId();
		switch (Id) {
		case R.id.tv_return:
			// Finishing returns to the screen below rather than starting a new one.
			GrowthRingDetailedActivity.this.finish();
			break;
		default:
			break;
		}
	}

	class listViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			try {
				return mInfo.getContentList().size();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return mInfo.getContentList().size();
		}

		@Override
		public Object getItem(int position) {
			return mInfo.getContentList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = null;
			try {

				view = convertView;
				if (convertView == null) {
					view = LayoutInflater.from(ctx).inflate(
							R.layout.item_listview_value_added_service, null);
				}

				// Final so the listeners and threads below can capture it; changes made through it
				// change the shared entry.
				final ContentInfo info = mInfo.getContentList().get(position);

				TextView tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				ImageView iv_content = (ImageView) view
						.findViewById(R.id.iv_content);
				// iv_play 播放按钮
				ImageView iv_play = (ImageView) view.findViewById(R.id.iv_play);

				if (info.getType().equals("text")) {
					iv_content.setVisibility(View.GONE);
					tv_content.setVisibility(View.VISIBLE);

					// Strips the server image prefix that a previous binding of this row added.
					String prefix = "http://" + MainActivity.tcpIP + "/imagedata/schoolImages/";
					if (info.getContent().contains(prefix)) {
						String result = info.getContent().substring(prefix.length());
						info.setContent(result);
					}
					tv_content.setText(info.getContent());
				} else if (info.getType().equals("url")) {
					iv_content.setVisibility(View.GONE);
					tv_content.setVisibility(View.VISIBLE);
					// WEB_URLS makes web addresses in the text clickable.
					tv_content.setAutoLinkMask(Linkify.WEB_URLS);
					tv_content.setText(info.getContent());
				} else if (info.getType().equals("multimedia")) {
					iv_content.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.GONE);
					// A bitmap cached by an earlier binding avoids downloading again.
					if (info.getBitmap() != null) {
						iv_content.setImageBitmap(info.getBitmap());
					} else {
						try {
							// A bare file name is prefixed with the server image path built from
							// MainActivity.tcpIP; full http or https addresses are left as they
							// are.
							if (!info.getContent().contains("http://") && !info.getContent().contains("https://")) {
								info.setContent("http://" + MainActivity.tcpIP
										+ "/imagedata/schoolImages/"
										+ info.getContent());
							}

							final ImageDownloadTask imageTask = new ImageDownloadTask();
							DisplayMetrics dm = new DisplayMetrics();
							getWindowManager().getDefaultDisplay().getMetrics(dm);

							imageTask.setDisplayWidth(dm.widthPixels);
							imageTask.setDisplayHeight(dm.heightPixels);
							// The task gets the image URL and the target view, sized against the
							// screen's pixel width and height.
							imageTask.execute(info.getContent(), iv_content);

							// imageTask.get() blocks until the download finishes, so the wait runs
							// on its own thread, and the bitmap is then cached on the entry.
							new Thread(new Runnable() {
								@Override
								public void run() {
									Bitmap bitmap = null;
									try {
										bitmap = (Bitmap) imageTask.get();
									} catch (InterruptedException e) {
										e.printStackTrace();
									} catch (ExecutionException e) {
										e.printStackTrace();
									}

									try {
										info.setBitmap(bitmap);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}
							}).start();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				String extensionName = "";
				// The last three characters serve as the extension; content shorter than three
				// characters throws, and the outer catch returns the row as bound so far.
				extensionName = info.getContent().substring(
						info.getContent().length() - 3);

				// Six suffixes are folded into "mp4" so the video branch below treats them alike;
				// for example "clip.flv" yields "flv" and becomes "mp4".
				if (extensionName.equals("mp4")
						|| extensionName.equals("mvb")
						|| extensionName.equals("flv")
						|| extensionName.equals("wma")
						|| extensionName.equals("ash")
						|| extensionName.equals("mid")) {
					extensionName = "mp4";
				}

				// Only media names are server files; a url entry keeps the address it was given.
				if (!info.getType().equals("url") && !info.getContent().contains("http://") && !info.getContent().contains("https://")) {
					info.setContent("http://" + MainActivity.tcpIP
							+ "/imagedata/schoolImages/" + info.getContent());
				}

				// A video needs the multimedia type and a normalised "mp4" extension; the play
				// button is shown over the preview.
				if (info.getType().equals("multimedia")
						&& extensionName.equals("mp4")) {

					iv_play.setVisibility(View.VISIBLE);
					iv_content.setVisibility(View.VISIBLE);
					tv_content.setVisibility(View.GONE);

					if (info.getBitmap() != null) {
						iv_content.setImageBitmap(info.getBitmap());
					} else {
						// Only runs when no frame is cached yet.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									// Downloads the video off the UI thread to a file named by the current
									// date with symbols removed, then takes one frame as its preview. The
									// path and frame are cached on the entry.
									String path = choice.equals("SchoolStyle") ? "TemporarySchoolStyle"
											: "TemporaryGrowthRing";
									Tool tool = new Tool();
									final String absolutePath = tool.downloadFileSave(path,
											AppManager.removeSymbol(AppManager
													.getDate()) + ".mp4", info
													.getContent());

									MediaMetadataRetriever media = new MediaMetadataRetriever();
									media.setDataSource(absolutePath);
									final Bitmap bitmap = media.getFrameAtTime();

									// View and list updates go through runOnUiThread; the frame
									// and path are written to the piece at the captured position.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											ContentInfo content = mInfo.getContentList().get(
													position);
											content.setVideoPath(absolutePath);
											content.setBitmap(bitmap);
											mInfo.getContentList().set(position, content);
											iv_content.setImageBitmap(bitmap);
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}

				// Rechecks the extension at tap time, and for a video passes the current,
				// server-prefixed content to the player under "PlayVideo".
				iv_content.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String extensionName = "";
						extensionName = info.getContent().substring(
								info.getContent().length() - 3);
						if (info.getType().equals("multimedia")
								&& extensionName.equals("mp4")) {

							Intent intent = new Intent(ctx,
									PlayVideoActivity.class);
							intent.putExtra("PlayVideo", info.getContent());
							startActivity(intent);
						}

					}
				});

			} catch (Exception e) {
				// Any failure while binding is logged, and the partly bound row is still returned.
				e.printStackTrace();
			}

			return view;
		}
	}
}
