package evvadex.jewels;

import android.content.Context;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;

/**
 * A bar beside the game view (n: 1 top, 2 bottom, 3 left, 4 right), tiled with the pattern and as
 * large as setDimentions says.
 */
public class PicView extends View {
	private int mWidth = 0, mHeight = 0;

	public PicView(Context context, int n) {
		super(context);
	}

	public void setDimentions(int width, int height) {
		mWidth = width;
		mHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(mWidth, mHeight);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint p = new Paint();
		if (Hub.Pattern != null)
			p.setShader(new BitmapShader(Hub.Pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		canvas.drawRect(0, 0, mWidth, mHeight, p);
	}
}
