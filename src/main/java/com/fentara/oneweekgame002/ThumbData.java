/*
 * Holds a bitmap together with an item index, set and read through plain accessors with no checks.
 */
package com.fentara.oneweekgame002;

import android.graphics.Bitmap;

public class ThumbData
{
	private Bitmap imageData_;
	private int itemIndex_;
	
	public void setImagaData( Bitmap image )
	{
		imageData_ = image;
	}

	public Bitmap getImageData()
	{
		return imageData_;
	}

	public void setItemIndex( int nIndex )
	{
		itemIndex_ = nIndex;
	}

	public int getItemIndex()
	{
		return itemIndex_;
	}
	
}
