/*
 * Shows a draggable floating ball over an activity's content frame and reports taps through a
 * handler. FloatBallManager builds the ball, a scaled icon inside a FloatBallView, and setShown
 * moves it between the content frames of activities, removing it from the old frame first.
 * FloatBallView turns touch events into drags, edge snaps and tap messages, while SnapAnimator,
 * posted on the main looper, eases it toward a target position step by step. When a snap ends, a
 * delayed fade dims the ball and slides it half past the nearest edge; a new touch cancels both
 * and restores full opacity. The needsSnap flag carries an unfinished snap across detaching and
 * reattaching.
 */
package app.mypass;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import app.account.AccountManager;

public class FloatBallManager {
   /**
    * Width and height passed to the bitmap scaler for the icon.
    */
   public static final int BALL_SIZE = 45;
   public Activity activity;
   /**
    * Content frame the ball lives in or is due to join; the constructor only looks it up, so the
    * ball appears only after setShown(activity, true).
    */
   public FrameLayout container;
   public DotBadgeView ballImage;
   public FloatBallView ballView;

   public FloatBallManager(Activity activity, Bitmap icon, Handler handler) {
      this.activity = activity;
      this.container = this.findContentView(activity);
      this.initViews(icon, handler);
   }

   /**
    * Returns early if the ball is already in target, removes it from the previous container only
    * if that container still holds it, then adds it to target and resumes any snap cut off by
    * detaching. With a null target only the reference is cleared and the ball stays where it is.
    */
   private void attachTo(FrameLayout target) {
      if(target != null && this.ballView != null) {
         if(this.ballView.getParent() == target) {
            return;
         }

         if(this.container != null && this.ballView.getParent() == this.container) {
            this.container.removeView(this.ballView);
         }

         this.container = target;
         this.container.addView(this.ballView);
         // The view keeps its own container reference for updateViewLayout, so that reference must
         // follow every change made here.
         this.ballView.setContainer(this.container);
         this.ballView.snapIfNeeded();
      } else {
         this.container = target;
      }

   }

   /**
    * Position comes from setX/setY rather than margins, so the same wrap-content params can be
    * reapplied on every layout update.
    */
   private FrameLayout.LayoutParams createLayoutParams() {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      params.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
      return params;
   }

   /**
    * Removes the ball from target and from any other parent still holding it, so it never stays
    * attached elsewhere. The manager's container is cleared only when it was this target, and the
    * view gets the new value so it stops updating a frame it has left.
    */
   private void detachFrom(FrameLayout target) {
      if(this.ballView != null && target != null) {
         target.removeView(this.ballView);
         ViewGroup parent = (ViewGroup)this.ballView.getParent();
         if(parent != null) {
            parent.removeView(this.ballView);
         }
      }

      if(this.container == target) {
         this.container = null;
      }

      if(this.ballView != null) {
         this.ballView.setContainer(this.container);
      }

   }

   /**
    * Returns the decor view's android.R.id.content frame, or null for a null activity or on any
    * exception during the lookup.
    */
   private FrameLayout findContentView(Activity activity) {
      if(activity == null) {
         return null;
      }

      try {
         return activity.getWindow().getDecorView().findViewById(android.R.id.content);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Scales the icon to BALL_SIZE square, puts it in the badge view and places that inside the
    * ball; the handler is kept for tap messages.
    */
   private void initViews(Bitmap icon, Handler handler) {
      icon = MyPassHelper.scaleBitmap(BALL_SIZE, BALL_SIZE, icon);
      this.ballImage = new DotBadgeView(this.activity);
      this.ballImage.setImageBitmap(icon);
      this.ballView = new FloatBallView(this.activity, handler);
      this.ballView.addView(this.ballImage);
      this.ballView.setLayoutParams(this.createLayoutParams());
   }

   public void setHighlighted(boolean highlighted) {
      if(this.ballImage != null) {
         this.ballImage.setBadgeVisible(highlighted);
      }

   }

   /**
    * The frame is looked up from the activity passed here, not the constructor's, so the ball
    * follows whichever activity the caller names.
    */
   public void setShown(Activity activity, boolean shown) {
      FrameLayout content = this.findContentView(activity);
      if(shown) {
         this.attachTo(content);
         return;
      }

      this.detachFrom(content);
   }

   public class FloatBallView extends FrameLayout {
      public static final int CLICK_TIMEOUT_MS = 150;
      public ValueAnimator fadeAnimator;
      public boolean fading = false;
      public float downRawX;
      public float downRawY;
      public long downTime;
      public float downX;
      public float downY;
      public Handler handler;
      public FrameLayout container;
      /**
       * Set from a finger lift until a snap step reaches its target, so attachTo can restart a
       * snap that stopped when the view was detached.
       */
      public boolean needsSnap = false;
      public SnapAnimator snapper;
      /**
       * maxX is the largest left edge that keeps the ball fully on screen; maxY is the screen
       * height and minY the status bar height, both used to clamp dragging.
       */
      public int maxX;
      public int maxY;
      public int minY;

      public FloatBallView(Context context, Handler handler) {
         super(context);
         this.handler = handler;
         this.init();
      }

      /**
       * Resetting fading lets the next fade slide the ball past the edge again.
       */
      private void cancelFade() {
         this.fading = false;
         if(this.fadeAnimator != null) {
            this.fadeAnimator.cancel();
            this.fadeAnimator = null;
         }

      }

      /**
       * New position is the position at touch-down plus the finger's raw offset since then. Only y
       * is clamped: with minY 60, maxY 1920 and height 135, y stays within 60 to 1785, while x may
       * pass either edge until the snap on release.
       */
      private void dragTo(MotionEvent event) {
         float x = this.downX + event.getRawX() - this.downRawX;
         float y = this.downY + event.getRawY() - this.downRawY;
         if(y < this.minY) {
            y = this.minY;
         }

         if(y > this.maxY - this.getHeight()) {
            y = this.maxY - this.getHeight();
         }

         this.setX(x);
         this.setY(y);
         this.updateWindowLayout();
      }

      private void init() {
         this.snapper = new SnapAnimator();
         this.minY = MyPassHelper.getStatusBarHeight(this.getContext());
         this.setClickable(true);
         // At construction the width is still 0, so maxX starts as the full screen width; each
         // touch-down refreshes it.
         this.updateBounds();
         this.startFadeAnimation();
      }

      private void recordDownPosition(MotionEvent event) {
         this.downX = this.getX();
         this.downY = this.getY();
         this.downRawX = event.getRawX();
         this.downRawY = event.getRawY();
         this.downTime = System.currentTimeMillis();
      }

      // After a short delay, half-hides the ball behind the nearest edge and dims it.
      private void startFadeAnimation() {
         this.cancelFade();
         // Alpha at or below 0.5 means the ball is already faded, so no second fade starts.
         if(this.getAlpha() <= 0.5F) {
            return;
         }

         this.fadeAnimator = ValueAnimator.ofFloat(1.0F, 0.5F);
         this.fadeAnimator.setDuration(300L);
         this.fadeAnimator.setStartDelay(2000L);
         this.fadeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
         this.fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
               // The first frame starts a slide half past the nearest edge; fading then blocks
               // repeats and tells SnapAnimator not to start another fade when that slide ends.
               if(!fading) {
                  float targetX;
                  if(isOnLeftSide()) {
                     targetX = -getWidth() / 2;
                  } else {
                     targetX = maxX + getWidth() / 2;
                  }

                  snapper.moveTo(targetX, getY());
                  fading = true;
               }

               setAlpha((float) animation.getAnimatedValue());
            }
         });
         this.fadeAnimator.start();
      }

      private void translateBy(float dx, float dy) {
         this.setX(this.getX() + dx);
         this.setY(this.getY() + dy);
         this.updateWindowLayout();
      }

      /**
       * Reapplies the params so the container lays out again after setX/setY; skipped while
       * detached.
       */
      private void updateWindowLayout() {
         if(this.container != null) {
            this.container.updateViewLayout(this, createLayoutParams());
         }

      }

      /**
       * Left means x is before the midpoint of the allowed range, e.g. screen 1080 and width 135
       * give maxX 945 and a cut at 472.
       */
      public boolean isOnLeftSide() {
         return this.getX() < this.maxX / 2;
      }

      /**
       * Measured from touch-down to now, so it is only meaningful when the finger lifts.
       */
      public boolean isQuickTap() {
         return System.currentTimeMillis() - this.downTime < CLICK_TIMEOUT_MS;
      }

      public boolean onTouchEvent(MotionEvent event) {
         if(event == null) {
            return false;
         } else {
            switch(event.getAction()) {
            // On down, any snap or fade is stopped and the ball is shown at full opacity so
            // dragging starts from a still, visible ball.
            case MotionEvent.ACTION_DOWN:
               this.recordDownPosition(event);
               this.updateBounds();
               this.snapper.cancelMove();
               this.setAlpha(1.0F);
               this.cancelFade();
               break;
            // On lift the ball always snaps; snapToEdge only posts the first step, so needsSnap
            // set here stays true until a step lands. A lift within 150 ms also counts as a tap,
            // even after a short drag.
            case MotionEvent.ACTION_UP:
               this.snapToEdge();
               this.needsSnap = true;
               if(this.isQuickTap()) {
                  this.sendClickMessage();
               }
               break;
            case MotionEvent.ACTION_MOVE:
               this.dragTo(event);
            }

            // Every event is consumed so moves and lifts keep arriving after the down.
            return true;
         }
      }

      // Tells the owner's handler that the ball was tapped.
      public void sendClickMessage() {
         // The handler must be non-null.
         Message message = new Message();
         // Only the what code is set; no arguments or object are attached.
         message.what = AccountManager.AccountHandler.MSG_OPEN_PAGE;
         this.handler.sendMessage(message);
      }

      public void setContainer(FrameLayout container) {
         this.container = container;
      }

      public void snapIfNeeded() {
         if(this.needsSnap) {
            this.snapToEdge();
         }
      }

      /**
       * Left-side balls go to x 0 and right-side ones to maxX, keeping the current y.
       */
      public void snapToEdge() {
         float targetX;
         if(this.isOnLeftSide()) {
            targetX = 0.0F;
         } else {
            targetX = this.maxX;
         }

         this.snapper.moveTo(targetX, this.getY());
      }

      /**
       * Screen size and width are read each time, so a changed size or a width known only after
       * layout is picked up.
       */
      public void updateBounds() {
         this.maxX = MyPassHelper.getScreenWidth(this.getContext()) - this.getWidth();
         this.maxY = MyPassHelper.getScreenHeight(this.getContext());
      }

      // Moves the ball toward a target point over 400 ms, one step per main-loop post.
      public class SnapAnimator implements Runnable {
         /**
          * Posting to the main looper keeps every step on the UI thread, where view positions must
          * change.
          */
         public Handler handler = new Handler(Looper.getMainLooper());
         public long startTime;
         public float targetX;
         public float targetY;

         /**
          * Removes pending steps only; targets remain until the next moveTo replaces them.
          */
         private void cancelMove() {
            this.handler.removeCallbacks(this);
         }

         /**
          * Restarts the 400 ms clock toward the new target.
          */
         public void moveTo(float x, float y) {
            this.targetX = x;
            this.targetY = y;
            this.startTime = System.currentTimeMillis();
            this.handler.post(this);
         }

         public void run() {
            // When the view is no longer in a window the step does nothing and is not reposted, so
            // needsSnap stays set for the next attach.
            if(getRootView() != null && getRootView().getParent() != null) {
               // Each step moves by the remaining distance times the fraction of 400 ms elapsed,
               // easing in and landing exactly on target once progress reaches 1. Example: x 200
               // toward 0 after 100 ms gives progress 0.25 and a step of -50, leaving x at 150.
               float progress = Math.min(1.0F, (float)(System.currentTimeMillis() - this.startTime) / 400.0F);
               float dx = (this.targetX - getX()) * progress;
               float dy = (this.targetY - getY()) * progress;
               translateBy(dx, dy);
               if(progress < 1.0F) {
                  needsSnap = true;
                  this.handler.post(this);
               } else if(!fading) {
                  needsSnap = false;
                  startFadeAnimation();
               } else {
                  needsSnap = false;
               }
            }

         }
      }
   }
}
