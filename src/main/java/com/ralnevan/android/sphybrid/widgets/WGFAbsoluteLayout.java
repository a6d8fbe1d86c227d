package com.ralnevan.android.sphybrid.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralnevan.android.sphybrid.utils.Log;

import java.util.HashSet;

/**
 * Positions child views at absolute positions.
 */
public class WGFAbsoluteLayout extends ViewGroup implements ViewGroup.OnHierarchyChangeListener {

	/**
	 * Class Log TAG
	 */
    private static String TAG = WGFAbsoluteLayout.class.getSimpleName();
    
    /**
     * Position of this with respect to parent
     */
    protected int mX, mY;
    
    /*
     * Children measured and laid out by this layout
     */
    private HashSet<View> mLayoutChildren = new HashSet<View>();
    

    /**
     * Constructor
     * 
     * @param context
     */
    public WGFAbsoluteLayout( Context context  ) {
    	super(context);
    	// Registering as its own hierarchy listener keeps mLayoutChildren in step with addView and
    	// removeView; without it onMeasure and onLayout would see no children.
    	setOnHierarchyChangeListener(this);
    }
    
    /**
     * Constructor
     * 
     * @param context
     * @param attrs
     */
    public WGFAbsoluteLayout( Context context, AttributeSet attrs  ) {
    	super(context, attrs);
    	setOnHierarchyChangeListener(this);
    }    
    
    /**
     * setFrame sets the origin and size of this ViewGroup
     * 
     * @param left
     * @param top
     * @param width
     * @param height
     */
    public void setFrame_2(int left, int top, int width, int height ) {
    	Log.v(TAG, "setFrame " + left + ":" + top + ":" + width + ":" + height );
    	// The origin is set before the size because setSize lays the view out from mX and mY.
    	setOrigin(left,top);
    	setSize(width,height);
    }
    
    /**
     * setSize sets the width & height of this ViewGroup
    
     * @param width
     * @param height
     */
    public void setSize(int width, int height) {
    	// Measure the WGFAbsoluteLayout itself
    	setMeasuredDimension(width, height);
    	// Layout the WGFAbsoluteLayout itself
    	layout(mX,mY,mX+width, mY+height);
    	Log.v(TAG, "setSize layout " + mX + ":" + mY + ":" + (mX+width) + ":" + (mY+height) );
    }    
    
    /**
     * sets the origin of this WGFAbsoluteLayout within its parent.
     * @param x
     * @param y
     */
    public void setOrigin(int x, int y ) {
    	/*
    	 * These offset functions change the layout of the view without invoking onLayout.  This may
    	 * cause problems if onLayout was looking directly at the dimensions or position of anything move by setOrigin.  
    	 */    	
    	if (mX != x) {
    		// This shifts the view by the change from the stored origin without a new layout pass.
    		// For example, mX 10 to x 30 moves it 20 pixels right.
    		offsetLeftAndRight(x - mX);
    	}
    	if (mY != y ) {
    		offsetTopAndBottom(y - mY);
    	}
    	// Set our position
    	mX = x;
    	// mX and mY are updated only after the offsets, because the offsets are computed from the
    	// old values.
    	mY = y;

    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {    	
    	// Layout the children
    	if (!mLayoutChildren.isEmpty()) {
    		// HashSet iteration order is unspecified, so children are laid out in no fixed order.
    		for ( View child : mLayoutChildren ) {
        		// A nested absolute layout keeps its current bounds, because it positions itself
        		// through setFrame.
        		if (child instanceof WGFAbsoluteLayout) {
        			// child will layout itself.
            		child.layout(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        		}    	
        		else if (child.getLayoutParams() instanceof LayoutParams) {
        			// The child is not layed out if its position and size already
        			// match its LayoutParams.   
            		LayoutParams params = (LayoutParams)child.getLayoutParams();
            		// The layout call is skipped when the child already sits at the frame in its
            		// LayoutParams.
            		if ( (params.left != child.getLeft() || params.top != child.getTop() ||
            				params.width != child.getWidth() || params.height != child.getHeight()) ){
                		child.layout(params.left, params.top, params.left+params.width, params.top+params.height);
            		}    	
        		}
        		else {
            		// fill this layout
            		child.layout(  0, 0, r - l, b - t );
        		}
    		}
    	}    	    	
    }

    /**
     * addLayoutChild registers a view to be measured and laid out by this WGFAbsoluteLayout.
     * When the view is newly added and the parent is a WGFAbsoluteLayout, this layout is
     * registered as a layout child of the parent as well.
     * 
     * @param child
     */
    public void addLayoutChild( View child ) {
    	// Only a newly added child propagates upward. A duplicate add returns false and stops the
    	// recursion.
    	if (mLayoutChildren.add(child) && this.getParent() instanceof WGFAbsoluteLayout) {
            ((WGFAbsoluteLayout)this.getParent()).addLayoutChild(this);
    	}
    }
    
    /**
     * removeLayoutChild remove a layout child.
     * 
     * @param child
     */
    public void removeLayoutChild( View child ) {
    	mLayoutChildren.remove(child);
    	// When this layout has no layout children left, it removes itself from a parent absolute
    	// layout, mirroring addLayoutChild.
    	if (mLayoutChildren.isEmpty() && this.getParent() instanceof WGFAbsoluteLayout) {
    		((WGFAbsoluteLayout)this.getParent()).removeLayoutChild(this);
		}
    }
    
    /**
     * onHierarchyChanged manages child & descendants that indirectly belongs to this WGFAbsoluteLayout 
     */
	@Override
	public void onChildViewAdded(View parent, View child) {
		// Any child added to this view group becomes a layout child.
		addLayoutChild(child);
	}

	@Override
	public void onChildViewRemoved(View parent, View child) {
		removeLayoutChild(child);
	}

	
	
	
    /**
     * Layout params holding the absolute position and size of a child
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
		/**
		 * left and top are pixel offsets from this layout's top-left corner. Width and height are
		 * kept by the superclass.
		 */
		public int left;
		public int top;
		
		public LayoutParams( int childLeft, int childTop, int childWidth, int childHeight ) {
			super( childWidth, childHeight );
			left = childLeft;
			top = childTop;
		}
    }
 
    /**
     * Accepts any layout params.
     */
    @Override
    protected boolean checkLayoutParams (ViewGroup.LayoutParams p) {return true;}


    @Override
    protected void onMeasure( int measureWidthSpec, int measureHeightSpec) {
    	// Measure the children
    	if (!mLayoutChildren.isEmpty()) {
    		for ( View child : mLayoutChildren ) {
        		// measureChild combines this layout's specs with each child's LayoutParams width
        		// and height.
        		measureChild( child, measureWidthSpec, measureHeightSpec );    			
    		}
    	}    	
    	// This sets this layout's own measured size. setSize may later overwrite it directly.
    	super.onMeasure(measureWidthSpec, measureHeightSpec);
    }

}
