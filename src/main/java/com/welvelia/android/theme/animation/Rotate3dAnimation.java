package com.welvelia.android.theme.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view in 3D about the Y axis only; X and Z angles stay at zero, so their terms in
 * applyTransformation add nothing.
 */
public final class Rotate3dAnimation
   extends Animation
{

   // region Constructeur --------------------------------------------------------------------------
   /**
    * Constructeur
    *
    * @param rotateFromY Angle initial en Y
    * @param rotateToY Angle final en Y
    */
   public Rotate3dAnimation(final float rotateFromY, final float rotateToY)
   {
      super();
      fromRotateX = 0.0F;
      toRotateX = 0.0F;

      fromRotateY = rotateFromY;
      toRotateY = rotateToY;

      fromRotateZ = 0.0F;
      toRotateZ = 0.0F;

      // The pivot point is the center of the parent
      pivotXValue = 0.5f;
      // Both pivot values are measured against the parent, not against the view.
      pivotXType = RELATIVE_TO_PARENT;
      pivotYValue = 0.5f;
      pivotYType = RELATIVE_TO_PARENT;
   }
   // endregion --------------------------------------------------------------------------------

   // region API Animation
   @Override
   protected final void applyTransformation(final float interpolatedTime,
                                            final Transformation transformation)
   {
      // Reuses one Camera and one Matrix per instance, so each frame allocates nothing, but one
      // instance must not run on two views at once.
      final Matrix matrix = this.matrix;
      final Camera cam = this.camera;

      // save and restore keep the camera rotation from adding up over frames; each frame starts
      // from an unrotated camera.
      cam.save();
      float degreesX = fromRotateX + (toRotateX - fromRotateX) * interpolatedTime;
      // Linear step between the two angles, for example from 0 to 90 at interpolatedTime 0.5 gives
      // 45 degrees.
      float degreesY = fromRotateY + (toRotateY - fromRotateY) * interpolatedTime;
      float degreesZ = fromRotateZ + (toRotateZ - fromRotateZ) * interpolatedTime;
      // X, Y, Z is the order the rotations are applied in; changing it changes the result once
      // more than one axis is non-zero.
      cam.rotateX(degreesX);
      cam.rotateY(degreesY);
      cam.rotateZ(degreesZ);
      cam.getMatrix(matrix);
      cam.restore();

      // Scale stays 1 here, so this branch is skipped unless scale is set elsewhere.
      if (scale != 1.0F)
      {
         matrix.postScale(scale, scale);
      }

      // The pivot shift is skipped when either pivot coordinate is zero, so a pivot on the left or
      // top edge rotates about the origin.
      if (pivotX != 0.0 && pivotY != 0.0)
      {
         // Moves the pivot to the origin before rotating and back after, so the view turns about
         // the pivot and not about its top-left corner.
         matrix.preTranslate(-pivotX, -pivotY);
         matrix.postTranslate(pivotX, pivotY);
      }

      transformation.getMatrix().set(matrix);
   }

   @Override
   public final void initialize(final int width, final int height,
                                final int parentWidth, final int parentHeight)
   {
      super.initialize(width, height, parentWidth, parentHeight);

      // The pivot is only known once sizes are given; with the parent-relative value 0.5 and a
      // parent 400 wide, pivotX is 200.
      pivotX = resolveSize(pivotXType, pivotXValue, width, parentWidth);
      pivotY = resolveSize(pivotYType, pivotYValue, height, parentHeight);
   }

   // endregion --------------------------------------------------------------------------------

   // region Attributs

   /**
    * Valeur de l'angle de departs en X.
    */
   private final float fromRotateX;
   /**
    * Valeur de l'angle de departs en Y.
    */
   private final float fromRotateY;
   /**
    * Valeur de l'angle de departs en Z.
    */
   private final float fromRotateZ;
   /**
    * Valeur de l'angle d'arrivee en X.
    */
   private final float toRotateX;
   /**
    * Valeur de l'angle d'arrivee en Y.
    */
   private final float toRotateY;
   /**
    * Valeur de l'angle d'arrivee en Z.
    */
   private final float toRotateZ;

   /**
    * Camera utilise pour la simulation 3D.
    */
   private final Camera camera = new Camera();
   /**
    * Matrice utilise pour la simulation 3D.
    */
   private final Matrix matrix = new Matrix();
   /**
    * Position du pivot.
    */
   private float pivotX;
   /**
    * Position du pivot.
    */
   private float pivotY;
   /**
    * Position du pivot (valeur en pixel, dp, ou pourcentage).
    */
   private float pivotXValue = 0.0f;
   /**
    * Type de la position du pivot (@see Animation.ABSOLUTE,...).
    */
   private final int pivotXType;
   /**
    * Position du pivot (valeur en pixel, dp, ou pourcentage).
    */
   private float pivotYValue = 0.0f;
   /**
    * Type de la position du pivot (@see Animation.ABSOLUTE,...).
    */
   private final int pivotYType;
   /**
    * Valeur de l'echelle.
    */
   private float scale = 1.0f;
   // endregion
}
