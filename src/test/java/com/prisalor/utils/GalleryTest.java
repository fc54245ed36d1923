package com.prisalor.utils;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.prisalor.AppTestSupport;
import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.HttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.views.GalleryView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/** The gallery tab, its picture preview and ImageUtils' cache, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private static final String PICTURES = "http://www.appbuilder.example/gallery_images/";
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private volatile CountDownLatch gate = new CountDownLatch(0);
	private Path data;
	private Activity gallery;

	@Before
	public void loadApp() throws Exception {
		data = AppTestSupport.startServer();
		AppTestSupport.loadApp();
		ImageUtils.cache.clear();
		ImageUtils.imageCacheRequestedOrder.clear();
		ImageUtils.overallSize = 0;
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public byte[] getBytes(String url) throws IOException {
				requests.add(url);
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return super.getBytes(url);
			}
		});
	}

	/** The gallery tab's screen, opened with the extras that MainView puts, once its grid is there. */
	private GridView openGallery() throws Exception {
		gallery = AppTestSupport.openTab("Gallery");
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_view);
		await(() -> grid.getAdapter() != null);
		return grid;
	}

	private Activity tap(GridView grid, int position) throws Exception {
		grid.performItemClick(null, position, position);
		return startNext(gallery);
	}

	private static Bitmap shown(View image) {
		Object drawable = ((ImageView) image).getDrawable();
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private static void awaitShown(View image, String url) throws Exception {
		await(() -> shown(image) != null);
		// the same picture; the grid may have downloaded it more than once, so compare pixels
		assertTrue(ImageUtils.cache.get(url).sameAs(shown(image)));
	}

	private static void fling(Activity preview, float fromX, float toX) {
		View root = preview.findViewById(R.id.gallery_preview_root);
		long t = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
	}

	@Test
	public void gridShowsEachPicturesThumbnail() throws Exception {
		GridView grid = openGallery();
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			awaitShown(grid.getAdapter().getView(i, null, grid), AppConstants.GALLERY_THUMBNAILS + "id=" + (i + 1));
		}
	}

	@Test
	public void gridLeftWhileLoadingShowsOnReturn() throws Exception {
		Intent tab = new Intent().putExtra("TAB_SPECIAL_ID", "t17");
		GalleryView left = AppTestSupport.leaveWhileLoadingAndReturn(Robolectric.buildActivity(GalleryView.class, tab));
		GridView grid = (GridView) left.findViewById(R.id.gallery_view);
		await(() -> grid.getAdapter() != null);
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void previewShowsTappedPictureAndFlingsStayWithinTheEnds() throws Exception {
		GridView grid = openGallery();
		gate = new CountDownLatch(1);
		Activity preview = tap(grid, 0);
		View image = preview.findViewById(R.id.gallery_image_preview);
		View progress = preview.findViewById(R.id.gallery_preview_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, image.getVisibility());
		gate.countDown();
		awaitShown(image, PICTURES + "1.jpg");
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(View.VISIBLE, image.getVisibility());

		fling(preview, 50, 400);
		assertSame(ImageUtils.cache.get(PICTURES + "1.jpg"), shown(image));
		fling(preview, 400, 50);
		awaitShown(image, PICTURES + "2.jpg");

		Activity last = tap(grid, 3);
		View lastImage = last.findViewById(R.id.gallery_image_preview);
		awaitShown(lastImage, PICTURES + "4.jpg");
		fling(last, 400, 50);
		assertSame(ImageUtils.cache.get(PICTURES + "4.jpg"), shown(lastImage));
		fling(last, 50, 400);
		awaitShown(lastImage, PICTURES + "3.jpg");
	}

	@Test
	public void downloadedPictureShowsAgainAtOnceWithoutRequest() throws Exception {
		GridView grid = openGallery();
		awaitShown(tap(grid, 2).findViewById(R.id.gallery_image_preview), PICTURES + "3.jpg");
		requests.clear();

		Activity again = tap(grid, 2);
		assertSame(ImageUtils.cache.get(PICTURES + "3.jpg"), shown(again.findViewById(R.id.gallery_image_preview)));
		assertEquals(View.VISIBLE, again.findViewById(R.id.gallery_image_preview).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.gallery_preview_progressbar).getVisibility());
		assertFalse(requests.contains(PICTURES + "3.jpg"));
	}

	@Test
	public void cacheCountsEachPictureOnceDropsLeastRecentlyUsedAndNeverKeepsOversized() throws Exception {
		// served pictures: 0-5 decode to 2000x50 (400000 bytes each), 6 to 640x480 (1228800 bytes);
		// 0 is downloaded twice at once, then 0-4 fill 2000000 of the 2250000 bytes
		Files.createDirectories(data.resolve("sizes"));
		for (int i = 0; i <= 6; i++) {
			try (OutputStream out = Files.newOutputStream(data.resolve("sizes/" + i + ".png"))) {
				Bitmap.createBitmap(i < 6 ? 2000 : 640, i < 6 ? 50 : 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		String url = "http://www.appbuilder.example/sizes/";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		ImageUtils.updateImage(url + "0.png", other, null);
		for (int i = 0; i < 5; i++) {
			ImageUtils.updateImage(url + i + ".png", view, null);
			await(() -> shown(view) != null && shown(other) != null);
		}
		assertNull(ImageUtils.updateImage(url + "0.png", view, null));
		assertSame(ImageUtils.cache.get(url + "0.png"), shown(view));

		ImageUtils.updateImage(url + "5.png", view, null);
		awaitShown(view, url + "5.png");
		Set<String> kept = Set.of(url + "0.png", url + "2.png", url + "3.png", url + "4.png", url + "5.png");
		assertEquals(kept, ImageUtils.cache.keySet());
		assertEquals(2000000, ImageUtils.overallSize);

		ImageUtils.updateImage(url + "6.png", view, null);
		await(() -> shown(view) != null);
		assertEquals(640, shown(view).getWidth());
		assertEquals(480, shown(view).getHeight());
		assertEquals(kept, ImageUtils.cache.keySet());
		assertEquals(2000000, ImageUtils.overallSize);
	}

	@Test
	public void pictureFileIsDecodedDownToTheAskedSize() throws Exception {
		Path file = data.resolve("big.png");
		try (OutputStream out = Files.newOutputStream(file)) {
			Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap bitmap = ImageUtils.getBitmapByPath(file.toString(), 100, 100);
		assertEquals(100, bitmap.getWidth());
		assertEquals(100, bitmap.getHeight());
	}
}
