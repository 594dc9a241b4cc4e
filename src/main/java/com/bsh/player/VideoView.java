package com.bsh.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

/** A VideoView of a set size that also reports how much of the stream is buffered. */
public class VideoView extends android.widget.VideoView {
	private int mWidth;
	private int mHeight;
	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWHScreen(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mWidth > 0 && mHeight > 0) {
			setMeasuredDimension(mWidth, mHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
		mBufferingUpdateListener = listener;
	}

	/** The player exists only once prepared: that is when it gets the buffering listener. */
	@Override
	public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.setOnBufferingUpdateListener(mBufferingUpdateListener);
				if (listener != null) {
					listener.onPrepared(mp);
				}
			}
		});
	}
}
