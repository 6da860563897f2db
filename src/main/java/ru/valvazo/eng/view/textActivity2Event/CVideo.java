/*
 * Manages the video view on the text screen: resizing it, hiding it, and turning touches on it
 * into gestures. The constructor finds the view, makes this object its touch listener, registers
 * it for a context menu, and builds a scale detector and a gesture detector. onTouch passes each
 * event to both detectors. A pinch resizes the view through ChangeSize, and a long press opens the
 * context menu, whose items resize the view or remove it. Every resize saves the new width to the
 * settings.
 */
package ru.valvazo.eng.view.textActivity2Event;

import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.Toast;
import android.widget.VideoView;

import ru.valvazo.eng.R;
import ru.valvazo.eng.lib.study.Study;
import ru.valvazo.eng.view.TextActivity2;

public class CVideo  extends CBase {

	/**
	 * Set to false only by HideIf; hiding the view from the context menu leaves it unchanged.
	 */
	boolean ShowVideo = true;
	
	public VideoView vVideo;

	public ScaleGestureDetector videoOnScale;
	public GestureDetector videoOnGesture;

	public CVideo(TextActivity2 _activity) {
		super(_activity);
		
		vVideo = (VideoView) activity.findViewById(R.id.videoView);
		vVideo.setOnTouchListener(this);
		activity.registerForContextMenu(vVideo);
	    videoOnScale = new ScaleGestureDetector(_activity, new VideoOnScale());
	    videoOnGesture = new GestureDetector(_activity, new VideoOnGesture());
	}

	/* video long click*/
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, MenuInflater inflater) {
		
		// The same menu callback can be reached for other views, so the video menu is inflated
		// only when the view pressed is vVideo.
		if (v==vVideo)
	    {
	      inflater.inflate(R.menu.text_c_video, menu);
	    }
	}

	public boolean onContextItemSelected(MenuItem item) {
	    
		
		switch (item.getItemId()) {

		case R.id.MIVVideoIncrease:
			ChangeSize(PercentToRatio(getSettings().getSizeRatio()));
			return true;
		case R.id.MIVVideoDecrease:
			// Decrease uses the same settings percentage as increase, passed in negated.
			ChangeSize(PercentToRatio(-getSettings().getSizeRatio()));
			return true;

			
		// Saves the hide choice to the settings, clears the study's video media, and takes the
		// view out of its row.
		case R.id.MIVVideoHide:
			getSettings().setShowVideo(false);
			getStudy().media.VSet(null);
			
			((TableRow)activity.findViewById(R.id.llVideoRus)).removeView(vVideo);

			return true;
		default:
			break;
		}
		return false;
	}

	/*
	 * Функция изменение размеров окна с видеозаписью Параметры: ratio - коэффициент
	 * увеличения\уменьшения
	 */
	public void ChangeSize(float ratio) {
		// The int layout sizes are scaled in place and the result is truncated, for example a
		// 320x240 view with ratio 1.5 becomes 480x360.
		vVideo.getLayoutParams().width *= ratio;
		vVideo.getLayoutParams().height *= ratio;
		// Lays the view out again at once, keeping its left and top edges, so the change shows
		// before the next layout pass.
		vVideo.layout(vVideo.getLeft(), vVideo.getTop(), vVideo.getLeft() + vVideo.getLayoutParams().width,
				vVideo.getTop() + vVideo.getLayoutParams().height);
		vVideo.getHolder().setSizeFromLayout();
		getSettings().setSizeVideo(vVideo.getLayoutParams().width);
	}

	/*
	 * Убирает окно с видеозаписью, если видеофайла нет, режим не одиночный
	 * или показ видео отключён в настройках
	 */
	public void HideIf() {
		// The view is removed if any one of the three checks fails.
		if (!getStudy().files.dic.containsKey(Study.FileType.video) 
				|| !getModel().single() 
				|| !getSettings().getShowVideo()) {
			LinearLayout tl = (LinearLayout)activity.findViewById(R.id.llVideoRus);
			tl.removeView(activity.findViewById(R.id.videoView));
			ShowVideo = false;
		}
	}

	/*Video: назначение обработчика жестов*/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		videoOnScale.onTouchEvent(event);
		videoOnGesture.onTouchEvent(event);
		// Returning true consumes every touch, which lets the detectors see the full gesture
		// sequence.
		return true;
	}

	/*Video: Обработчик нажатия в поле видеоролика*/
	public class VideoOnGesture extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			Toast.makeText(activity.getApplicationContext(), "tvAbc onDoubleTap", Toast.LENGTH_SHORT).show();
			return super.onDoubleTap(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			Toast.makeText(activity.getApplicationContext(), "showContextMenu", Toast.LENGTH_SHORT).show();
			activity.complexEventMenu = true;
			activity.openContextMenu(vVideo);
			// e - координаты точки в пределах этого view
			super.onLongPress(e);
		}
	}

	/*Video: Обработчик масштабирования видеоролика*/
	public class VideoOnScale extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each scale factor is relative to the previous scale event, so repeated calls
			// compound the size change step by step.
			ChangeSize(detector.getScaleFactor());
			return true;
		}
	}	
}
