package com.galsavex.wc.graphicrender.objectrenderer;

import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GPImage;
import com.galsavex.wc.graphicmodel.GeneralPathDouble;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicFeature;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageContainer;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.graphicmodel.ImageReader;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.graphicmodel.math.ProjectionTransform;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.ImageSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.ImageUtilities;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_GeographicCRS;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.util.StringTokenizer;

import javax.media.jai.Interpolation;
import javax.media.jai.InterpolationNearest;
import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.RenderedOp;
import javax.media.jai.WarpPolynomial;

/**
 * Renders the single GPImage that getInstance sets. The helpers below read that image's points,
 * settings and URL, and each drawing helper restores stroke, paint and color when it ends
 * normally.
 */
public class GPImageRenderer extends GraphicFeatureRenderer{

  public GPImageRenderer() {
  }

  /**
   * The raster feature being drawn. It must be set through getInstance before draw or any file
   * method is called, because the no-argument constructor leaves it null.
   */
  private GPImage image;

  /**
   * Factory that binds a renderer to one image. Nothing else assigns the image field.
   */
  public static GPImageRenderer getInstance(GPImage image){
    GPImageRenderer region = new GPImageRenderer();
    region.image = image;
    return region;
  }

  /**
   * Entry point for drawing. It culls the image, handles the border-only and manual-scale cases,
   * and then dispatches to the server or client drawing path. Any exception is printed and the
   * image is simply not drawn.
   */
  public void draw(DrawParameters dp){
    // Nothing is drawn for a hidden image, during a fill pass, or when the image has no points,
    // because the min/max search below needs at least one point.
    if (!image.isVisible() || dp.fill || image.numPoints() == 0)
      return;
    if (dp.onlyImageBorder){
      drawBorder(dp);
      return;
    }

    try{
      ImageSettings is = (ImageSettings)image.getSettings(true);
      // The min and max are taken over every point separately for x and y, so the two projected
      // corners span the box that holds all the points. Projection may flip the y axis, which is
      // why later code always uses min/max of tempY1 and tempY2.
      Coordinate minC = findMinImageCoord(image);
      Point2D.Double pt1 = ProjectionTransform.convertCoordToPointDouble(dp.crs, minC,
          dp.width, dp.height, dp.center, dp.scale);
      double tempX1 = pt1.getX();
      double tempY1 = pt1.getY();
      Coordinate maxC = findMaxImageCoord(image);
      Point2D.Double pt2 = ProjectionTransform.convertCoordToPointDouble(dp.crs, maxC,
          dp.width, dp.height, dp.center, dp.scale);

      double tempX2 = pt2.getX();
      double tempY2 = pt2.getY();

      // A clip rectangle is used only when printing. Note that getVisibleRect later trims this
      // same object to the part of the image that is on the page.
      Rectangle2D.Double clipRect = null;
      if (dp.print){
        Rectangle r = dp.g.getClipBounds();
        clipRect = new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight());
      }
      // Culling test. For example, with a clip at x 0..500 and the image projected to x 600..900,
      // min(x)=600 > 500, so the method returns without drawing.
      if (clipRect != null){
        if (Math.max(tempX1, tempX2) < clipRect.x || Math.min(tempX1, tempX2) >
            clipRect.x + clipRect.width ||
            Math.max(tempY1, tempY2) < clipRect.y || Math.min(tempY1, tempY2) >
            clipRect.y + clipRect.height
            ){
          return;
        }
      }
      else if (Math.max(tempX1, tempX2) < 0 || Math.min(tempX1, tempX2) > dp.width ||
          Math.max(tempY1, tempY2) < 0 || Math.min(tempY1, tempY2) > dp.height
          ){
        return;
      }

      // With MANUAL_VIEW_SCALE, the raster is drawn only while the real scale is strictly between
      // the min and max settings. Otherwise only the border is drawn.
      if (is.getViewScaleType(true).intValue() == ImageSettings.MANUAL_VIEW_SCALE){
        // The view scale is converted to a real-world scale before it is compared with the
        // settings' min and max.
        double vs = ProjectionTransform.imageScaleToReal(dp.crs, dp.scale, dp.center);
        if (vs <= is.getMinViewScale(true) || vs >= is.getMaxViewScale(true)){
          drawBorder(dp);
          return;
        }
      }

      // wD and hD are the image's width and height in screen pixels, whichever corner projects to
      // the left or top.
      double wD = Math.abs(tempX2 - tempX1);
      double hD = Math.abs(tempY2 - tempY1);
      // A blank per-image path falls back to the global image path from dp.gsi.
      String path = is.getImageFilePath(true);
      if (path == null || path.trim().length() == 0)
        path = dp.gsi.getImageFilePath();

      if (path != null){
        String pathl = path.toLowerCase();
        boolean containsServer = false, containsClient = false, isServer = false;
        StringTokenizer tokens = new StringTokenizer(pathl, ";");
        while (tokens.hasMoreTokens()){
          if (tokens.nextToken().trim().startsWith("server://"))
            containsServer = true;
          else
            containsClient = true;
          if (containsServer && containsClient)
            break;
        }
        if (containsServer && pathl.startsWith("server://"))
          isServer = true;

        // Each path returns false only when its source yields no image. The other source is then
        // tried if the list names one; otherwise the not-found border is drawn.
        if (isServer){
          if (!drawServerImage(dp, is, wD, hD, clipRect, tempX1, tempY1, tempX2, tempY2)){ //сервер
            if (containsClient)
              drawClientImage(dp, is, wD, hD, clipRect, tempX1, tempY1, tempX2, tempY2);
            else
              drawNotFound(dp, path);
          }
        }
        else{
          if (!drawClientImage(dp, is, wD, hD, clipRect, tempX1, tempY1, tempX2, tempY2)){
            if (containsServer)
              drawServerImage(dp, is, wD, hD, clipRect, tempX1, tempY1, tempX2, tempY2); //сервер
            else
              drawNotFound(dp, path);
          }
        }
      }
      else{
        // With no path at all, only the server source is asked, and it receives the URL alone.
        if (!drawServerImage(dp, is, wD, hD, clipRect, tempX1, tempY1, tempX2, tempY2)){
          drawNotFound(dp, path);
        }
      }
    }
    catch (Exception ex){
      ex.printStackTrace();
    }
  }

  /**
   * Draws from a locally obtained RenderedImage. It returns false only when dp.gsi gives no image;
   * a border-only result and an out-of-range crop still count as handled and return true.
   */
  private boolean drawClientImage(DrawParameters dp, ImageSettings is, double wD,
                                  double hD, Rectangle2D.Double clipRect, double tempX1, double tempY1,
                                  double tempX2, double tempY2) throws GraphicException{
    // A blank path is passed on as null, so dp.gsi resolves the file by URL alone.
    String path = is.getImageFilePath(true);
    if (path != null && path.trim().length() == 0)
      path = null;
    ImageInterface imageInterface = dp.gsi.getImageInterface(path, image.getURL());
    RenderedImage img = null;
    if (imageInterface != null)
      img = imageInterface.getImage();
    if (img == null)
      return false;
    int w = img.getWidth();
    int h = img.getHeight();
    // Screen pixels per raster pixel. For example, 200 screen pixels over a 4000-pixel raster
    // gives 0.05, which is exactly the limit tested below; the image must be smaller than that on
    // both axes before only the border is drawn.
    double scaleX = wD / w;
    double scaleY = hD / h;

    // With AUTO_VIEW_SCALE, if both scales are under 0.05 (more than 20 raster pixels per screen
    // pixel), only the border is drawn.
    if (is.getViewScaleType(true).intValue() == ImageSettings.AUTO_VIEW_SCALE &&
        scaleX < 0.05 && scaleY < 0.05){
      drawBorder(dp);
      return true;
    }

    // Whole-view rectangle, used as the visible area when not printing.
    Rectangle2D.Double r = new Rectangle2D.Double(0, 00, dp.width, dp.height);
    Rectangle2D.Double visibleRect;
    // When printing, clipRect is passed both as the area and as the rectangle to trim, so
    // afterwards it covers only the image's part of the page. That trimmed rectangle is used as
    // the drawing target below.
    if (clipRect != null)
      visibleRect = getVisibleRect(tempX1, tempY1, tempX2, tempY2, clipRect, scaleX, scaleY,
                                   img.getWidth(), img.getHeight(), clipRect);
    else
      visibleRect = getVisibleRect(tempX1, tempY1, tempX2, tempY2, r, scaleX, scaleY,
                                   img.getWidth(), img.getHeight(), clipRect);
    // Saved here and restored at the end, because drawBorder and the image drawing change them.
    Stroke st = dp.g.getStroke();
    Paint paint = dp.g.getPaint();
    Color color = dp.g.getColor();
    // Wraps a three-component indexed image whose palette entry 1 is pure black in an
    // ImageContainer before colors are applied.
    if (img.getColorModel() instanceof IndexColorModel &&
        img.getColorModel().getNumColorComponents() == 3
        &&
        ((IndexColorModel)img.getColorModel()).getRGB(1) == Color.black.getRGB()){
      //KKK Как представляется Сканированое изображение.
      img = new ImageContainer(img, true);
    }

    // Applies the transparency flag, the transparent color and the two custom colors from the
    // settings to the image.
    img = ImageUtilities.setCustomRenderedColorMode(img, is.getAlpha(true).booleanValue(),
        new Color(is.getAlphaColor(true).intValue()), new Color(is.getColor1(true).intValue()),
        new Color(is.getColor2(true).intValue()));

    // Printing path. scale converts print-DPI pixels to the graphics units; for example, 300 DPI
    // gives 72/300 = 0.24.
    if (dp.print){

      //распечатываем изображение.
      double scale = 72.0 / is.getPrintDPI(true).intValue();
      //по крайней мере на C2 изображение сильно группируется. при использовании скалинга (необъяснимо)
      if (scaleX < 0.3){ //если изображение маленькое - не используем скалинг
        System.out.println("print small:");
        // For a multi-tile image, the BufferedImage is built on the sample model of the raster
        // fetched for the visible rectangle. For a single-tile image, it uses the image's own
        // sample model and then cuts out the visible part with getSubimage. In both cases the
        // result is stretched into the trimmed clip rectangle.
        boolean isObsolete = false;
        if (img.getTileHeight() < img.getHeight() || img.getTileWidth() < img.getWidth())
          isObsolete = true;
        img = cropImage(img, visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
        //по крайней мере на C2 изображение сильно группируется. при использовании скалинга
        //заметить можно слева-вверху
        ColorModel cm = img.getColorModel();
        Raster data = img.getData(visibleRect.getBounds());
        DataBuffer buf = data.getDataBuffer();
        Point p = new Point(0, 0);
        BufferedImage buffimg;
        if (isObsolete){
          WritableRaster raster = Raster.createWritableRaster(data.getSampleModel(), buf, p);
          buffimg = new BufferedImage(cm, raster, false, null);
        }
        else{
          WritableRaster raster = Raster.createWritableRaster(img.getSampleModel(), buf, p);
          buffimg = new BufferedImage(cm, raster, false, null);
          buffimg = buffimg.getSubimage((int)Math.rint(visibleRect.x), (int)Math.rint(visibleRect.y),
                                        (int)Math.rint(visibleRect.width), (int)Math.rint(visibleRect.height));

        }
        //если растр сканирован, то есть закрашен чёрным по краям, то проблема может быть на С2 из-за visibleRect.
        //заметно проваливание на край изображения, во всяком случае на glint3100
        dp.g.drawImage(buffimg, (int)Math.rint(clipRect.x), (int)Math.rint(clipRect.y),
                       (int)Math.rint(clipRect.width), (int)Math.rint(clipRect.height), null);

        //может понадобится прорисовка BUMP
      }
      else{
        // A zero-sized visible rectangle is widened to one pixel so that the crop and scale steps
        // get a non-empty area.
        if (visibleRect.height == 0)
          visibleRect.height = 1;
        if (visibleRect.getWidth() == 0)
          visibleRect.width = 1;

        // The crop takes one extra pixel on each axis when that still fits inside the raster;
        // otherwise it takes the exact area. For example, with a 1000-pixel raster, x=900 and
        // width 99, 900+99+1 is not < 1000, so the exact 99-pixel crop is used. If even that does
        // not fit, nothing is drawn.
        if (visibleRect.x + visibleRect.width + 1 < img.getWidth() &&
            visibleRect.y + visibleRect.height + 1 < img.getHeight())
          img = cropImage(img, visibleRect.x, visibleRect.y, visibleRect.width + 1,
                          visibleRect.height + 1);
        else if (visibleRect.x + visibleRect.width <= img.getWidth() &&
                 visibleRect.y + visibleRect.height <= img.getHeight())
          img = cropImage(img, visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
        else
          return true;

        // The raster is enlarged by 1/scale here because the graphics are later scaled by scale,
        // so the net size is still scaleX. For example, scaleX 0.5 with scale 0.24 gives about
        // 2.08 here, and 2.08 × 0.24 = 0.5.
        img = scaleImage(img, (float)(scaleX / scale), (float)(scaleY / scale),
                         Interpolation.INTERP_NEAREST);

        // The transform is replaced by scale(scale, scale) and must be put back after drawing.
        AffineTransform oldAt = dp.g.getTransform();

        dp.g.scale(scale, scale);
        // zps and zpt are the clip origin expressed in the scaled coordinates.
        int zps = clipRect == null ? 0 : (int)Math.rint(clipRect.getX() / scale);
        int zpt = clipRect == null ? 0 : (int)Math.rint(clipRect.getY() / scale);

        //боремся с округлением значений видимого прямоугольника до целых значений. (исключённый универсальном методе getVisibleRect)
        if (visibleRect.x != 0 && visibleRect.y != 0)
          img = moveImage(img, -img.getMinX() + zps, -img.getMinY() + zpt,
                          Interpolation.INTERP_NEAREST);
        else if (visibleRect.x != 0)
          img = moveImage(img, -img.getMinX() + zps, 0f, Interpolation.INTERP_NEAREST);
        else if (visibleRect.y != 0)
          img = moveImage(img, 0f, -img.getMinY() + zpt, Interpolation.INTERP_NEAREST);

        if (visibleRect.x != 0 && visibleRect.y != 0)
          dp.g.drawRenderedImage(img,
                                 AffineTransform.getTranslateInstance(0, 0));
        else if (visibleRect.x != 0)
          dp.g.drawRenderedImage(img,
                                 AffineTransform.getTranslateInstance(0, zpt));
        else if (visibleRect.y != 0)
          dp.g.drawRenderedImage(img,
                                 AffineTransform.getTranslateInstance(zps, 0));
        if (visibleRect.x == 0 && visibleRect.y == 0){
          dp.g.drawRenderedImage(img, AffineTransform.getTranslateInstance(zps, zpt));
        }
        dp.g.setTransform(oldAt); //не ставится как при команде gsave в PS. как раз для этого там и есть gsave
      }
    }
    else{

      // In a geographic CRS, when the image has file points, the raster is warped. The warp is
      // built on the screen-scaled raster.
      if (dp.crs != null && dp.crs instanceof SC_GeographicCRS && image.getFilePoints() != null){
        //get warp
        WarpPolynomial wp = getWarp(image, (float)(w * scaleX), (float)(h * scaleY));

        // The visible area is converted to scaled pixels, and mapDestRect then gives the source
        // area that the warp needs for it. That area is converted back to raster pixels and
        // clamped to 0..w and 0..h before cropping.
        Rectangle r1 = new Rectangle((int)Math.rint(visibleRect.x * scaleX),
                                     (int)Math.rint(visibleRect.y * scaleY),
                                     (int)Math.rint(visibleRect.width * scaleX),
                                     (int)Math.rint(visibleRect.height * scaleY));
        Rectangle rndr = wp.mapDestRect(r1);
        Rectangle rrnd = new Rectangle((int)Math.rint(rndr.x / scaleX),
                                       (int)Math.rint(rndr.y / scaleY),
                                       (int)Math.rint(rndr.width / scaleX),
                                       (int)Math.rint(rndr.height / scaleY));
        double cx = Math.max(0, rrnd.x),
               cy = Math.max(0, rrnd.y),
               cw = Math.min(w, rrnd.x + rrnd.width) - cx,
               ch = Math.min(h, rrnd.y + rrnd.height) - cy;
        img = cropImage(img, cx, cy, cw, ch);
        img = scaleImage(img, (float)scaleX, (float)scaleY, Interpolation.INTERP_NEAREST);
        img = warpImage(img, wp);
        // A visible x of 0 means the image's left edge is at or right of the view's left edge. The
        // origin is then derived from the projected corner so that the translation places that
        // edge at tempX1; for example, tempX1=120 and scaleX=0.5 give x=-240, and the translation
        // is +120. The y axis works the same way with the upper corner.
        if (visibleRect.x == 0)
          visibleRect.x = (int)Math.rint(-tempX1 / scaleX);
        if (visibleRect.y == 0)
          visibleRect.y = (int)Math.rint(-Math.min(tempY2, tempY1) / scaleY);

        AffineTransform at = AffineTransform.getTranslateInstance(-visibleRect.x * scaleX,
            -visibleRect.y * scaleY);
        dp.g.drawRenderedImage(img, at);
      }
      else{
        //качественное ли масштабирование?
        img = cropImage(img, visibleRect.x, visibleRect.y, visibleRect.width, visibleRect.height);
        img = scaleImage(img, (float)scaleX, (float)scaleY, Interpolation.INTERP_NEAREST);
        //качественное ли масштабирование.. Иногда может сбоить.
        //^^^^ -//- cropImage
        if (visibleRect.x == 0)
          visibleRect.x = -tempX1 / scaleX;
        if (visibleRect.y == 0)
          visibleRect.y = -Math.min(tempY2, tempY1) / scaleY;
        AffineTransform at = AffineTransform.getTranslateInstance(-visibleRect.x * scaleX,
            -visibleRect.y * scaleY);
        dp.g.drawRenderedImage(img, at);
      }

      //рисует рамку для сеы, имеющей локальные координаты
      //рамку строим теперь в любом обзоре, ибо скопированная или сохраненная-загруженная
      //сеы теряет ссылку на парента.
      if (image.isActive(false))
        drawBorder(dp);
    }

    // A selected parent gets the border drawn on top in every mode, including print.
    if (image.getParent() instanceof GraphicFeature)
      if (((GraphicFeature)image.getParent()).isSelected(false))
        drawBorder(dp);

    dp.g.setStroke(st);
    dp.g.setPaint(paint);
    dp.g.setColor(color);
    return true;
  }

  /**
   * Draws pixels requested from dp.gsi for a raster region at a given scale, so no local crop,
   * color mapping or warp is applied. It returns false only when dp.gsi reports no size for the
   * image.
   */
  private boolean drawServerImage(DrawParameters dp, ImageSettings settings, double wD,
                                  double hD, Rectangle2D.Double clipRect,
                                  double tempX1, double tempY1, double tempX2, double tempY2) throws
      GraphicException{
    String path = settings.getImageFilePath(true);
    if (path != null && path.trim().length() == 0)
      path = null;
    // Only the raster size is fetched here; wh holds the width and then the height.
    int[] wh = dp.gsi.getImageSize(path, image.getURL());
    if (wh == null)
      return false;
    int w = wh[0];
    int h = wh[1];
    double scaleX = wD / w;
    double scaleY = hD / h;

    Rectangle2D.Double r = new Rectangle2D.Double(0, 0, dp.width, dp.height);
    Rectangle2D.Double visibleRect;
    if (clipRect != null)
      visibleRect = getVisibleRect(tempX1, tempY1, tempX2, tempY2, clipRect, scaleX, scaleY, w, h,
                                   clipRect);
    else
      visibleRect = getVisibleRect(tempX1, tempY1, tempX2, tempY2, r, scaleX, scaleY, w, h,
                                   clipRect);
    // The same AUTO_VIEW_SCALE limit as in the client path, but it is tested after getVisibleRect,
    // which has already trimmed clipRect.
    if (settings.getViewScaleType(true).intValue() == ImageSettings.AUTO_VIEW_SCALE &&
        scaleX < 0.05 && scaleY < 0.05){
      drawBorder(dp);
      return true;
    }

    Stroke st = dp.g.getStroke();
    Paint paint = dp.g.getPaint();
    Color color = dp.g.getColor();

    if (dp.print){  //весь этот код - дубль кода в аналогичном методе
      double scale = 72.0 / settings.getPrintDPI(true).intValue();
      //по крайней мере на C2 изображение сильно группируется. при использовании скалинга (необъяснимо)
      if (scaleX < 0.3){ //если изображение маленькое - не используем скалинг
        System.out.println("print small:");
        // For a small print image, the visible region is requested at screen scale. The
        // translation is then built from the projected corner, which puts the raster origin at
        // (tempX1, the upper y).
        ImageInterface imageInterface = dp.gsi.getImageInterface(settings.getImageFilePath(true),
            image.getURL(), visibleRect.x, visibleRect.y,
            visibleRect.width, visibleRect.height, scaleX, scaleY);
        visibleRect.x = -tempX1 / scaleX;  //хотя здесь при преобразовании к int ничего не теряется -
        visibleRect.y = -Math.min(tempY2, tempY1) / scaleY;  //worldScale > viewScale. textView соответственно больше dataView
        RenderedImage img = imageInterface.getImage();
        AffineTransform at = AffineTransform.getTranslateInstance(-visibleRect.x * scaleX,
            -visibleRect.y * scaleY);
        dp.g.drawRenderedImage(img, at);
        //может понадобится прорисовка BUMP
      }
      else{
        if (visibleRect.height == 0)
          visibleRect.height = 1;
        if (visibleRect.getWidth() == 0)
          visibleRect.width = 1;

        double cw, chh, cx, cy;

        // The same one-pixel-margin crop choice as in the client print path. When the area does
        // not fit, the method returns true with nothing drawn.
        if (visibleRect.x + visibleRect.width + 1 < w &&
            visibleRect.y + visibleRect.height + 1 < h){
          cx = visibleRect.x;
          cy = visibleRect.y;
          cw = visibleRect.width + 1;
          chh = visibleRect.height + 1;
        }
        else if (visibleRect.x + visibleRect.width <= w &&
                 visibleRect.y + visibleRect.height <= h){
          cx = visibleRect.x;
          cy = visibleRect.y;
          cw = visibleRect.width;
          chh = visibleRect.height;
        }
        else
          return true;

        // Dividing by scale offsets the later scale(scale, scale) call, as in the client path.
        scaleX /= scale;
        scaleY /= scale;

        AffineTransform oldAt = dp.g.getTransform();

        dp.g.scale(scale, scale);
        int zps = clipRect == null ? 0 : (int)Math.rint(clipRect.getX() / scale);
        int zpt = clipRect == null ? 0 : (int)Math.rint(clipRect.getY() / scale);
        // The server crops and scales, so the returned image already has the on-page size in the
        // scaled coordinates.
        ImageInterface inf = dp.gsi.getImageInterface(settings.getImageFilePath(true),
            image.getURL(), cx, cy, cw, chh, scaleX, scaleY);
        if (inf != null){
          RenderedImage img = inf.getImage();
          //боремся с округлением значений видимого прямоугольника до целых значений.
          //хм, моя точка оказалась ниже-правее. или round() юзать (не юзается здесь)
          //также иногда этот недочёт проврчствуется с шагом в 1 фиксел
          //вот причина, по которой возможны недочёты при загрузке расстров с сервера
          if (visibleRect.x != 0 && visibleRect.y != 0)
            dp.g.drawRenderedImage(img,
                                   AffineTransform.getTranslateInstance(-img.getMinX() + zps,
                                                                        -img.getMinY() + zpt));
          else if (visibleRect.x != 0)
            dp.g.drawRenderedImage(img,
                                   AffineTransform.getTranslateInstance(-img.getMinX() + zps, zpt));
          else if (visibleRect.y != 0)
            dp.g.drawRenderedImage(img,
                                   AffineTransform.getTranslateInstance(zps, -img.getMinY() + zpt));
          if (visibleRect.x == 0 && visibleRect.y == 0)
            dp.g.drawRenderedImage(img, AffineTransform.getTranslateInstance(zps, zpt));
        }

        dp.g.setTransform(oldAt);
      }
    }
    else{
      // Screen path. The server returns the visible region already scaled to screen pixels.
      ImageInterface inf = dp.gsi.getImageInterface(settings.getImageFilePath(true),
          image.getURL(), visibleRect.x,
          visibleRect.y, visibleRect.width, visibleRect.height, scaleX, scaleY);
      if (inf != null){
        RenderedImage img = inf.getImage();
        double mx = inf.getMinX();
        double my = inf.getMinY();
        // With a zero offset, the image is placed at the projected left edge. Otherwise the
        // interface's min is added; for example, tempX1=-300 and mx=300 place the crop at screen x
        // 0.
        if (visibleRect.x == 0)
          visibleRect.x = -tempX1;
        else
          visibleRect.x = -tempX1 - mx;
        if (visibleRect.y == 0)
          visibleRect.y = -Math.min(tempY2, tempY1);
        else
          visibleRect.y = -Math.min(tempY2, tempY1) - my;
        AffineTransform at = AffineTransform.getTranslateInstance(-visibleRect.x, -visibleRect.y);
        dp.g.drawRenderedImage(img, at);
      }

      if (image.isActive(false))
        drawBorder(dp);
    }

    if (image.getParent() instanceof GraphicObject)
      if (((GraphicObject)image.getParent()).isSelected(false))
        drawBorder(dp);

    dp.g.setStroke(st);
    dp.g.setPaint(paint);
    dp.g.setColor(color);
    return true;
  }

  /**
   * Draws the border, then writes the missing-file message with the URL and any path. The message
   * is drawn only when it fits inside the border's bounds with 10 pixels to spare, centred
   * horizontally, with its baseline half a text height below the middle.
   */
  private void drawNotFound(DrawParameters dp, String path){
    GeneralPathDouble elementPath = drawBorder(dp);
    Rectangle2D elementRect = elementPath.getBounds2D();
    String longError;
    longError = "Не найден файл растра: " + image.getURL();
    if (path != null)
      longError += " (" + path + ')';
    Rectangle2D textBounds = dp.g.getFont().getStringBounds(longError,
        dp.g.getFontRenderContext());
    if (textBounds.getWidth() + 10 < elementRect.getWidth()){
      double textX = elementRect.getX() + (elementRect.getWidth() - textBounds.getWidth()) / 2;
      double textY = elementRect.getY() + elementRect.getHeight() / 2 +
          textBounds.getHeight() / 2;
      dp.g.drawString(longError, (int) textX, (int) textY);
    }
  }

  /**
   *
   * @param dp DrawParameters
   * @return GeneralPathDouble
   */
  private GeneralPathDouble drawBorder(DrawParameters dp){
    GeneralPathDouble elementPath = new GeneralPathDouble();

    Point pt = ProjectionTransform.convertCoordToPoint(dp.crs, image.getPoint(0), dp.width,
        dp.height, dp.center, dp.scale);
    elementPath.moveTo(pt.getX(), pt.getY());

    pt = ProjectionTransform.convertCoordToPoint(dp.crs, image.getPoint(1), dp.width,
        dp.height, dp.center, dp.scale);
    elementPath.lineTo(pt.getX(), pt.getY());

    pt = ProjectionTransform.convertCoordToPoint(dp.crs, image.getPoint(2), dp.width,
        dp.height, dp.center, dp.scale);
    elementPath.lineTo(pt.getX(), pt.getY());

    pt = ProjectionTransform.convertCoordToPoint(dp.crs, image.getPoint(3), dp.width,
        dp.height, dp.center, dp.scale);
    elementPath.lineTo(pt.getX(), pt.getY());

    pt = ProjectionTransform.convertCoordToPoint(dp.crs, image.getPoint(0), dp.width,
        dp.height, dp.center, dp.scale);
    elementPath.lineTo(pt.getX(), pt.getY());

    dp.g.draw(elementPath);
    drawPointsAndLines(dp, image);

    return elementPath;
  }

  /**
   *
   * @param img RenderedImage исходный растр, в котором производится вырезка
   * @param x в масштабе растра
   * @param y в масштабе растра
   * @param w в масштабе растра
   * @param h в масштабе растра
   * @return RenderedImage
   */
  public static RenderedImage cropImage(RenderedImage img, double x, double y, double w, double h){
    float fx, fy, fw, fh;
    fx = (float)x;
    fy = (float)y;
    fw = (float)w;
    fh = (float)h;
    if (fx < img.getMinX())
      fx = img.getMinX();
    if (fy < img.getMinY())
      fy = img.getMinY();
    if (fx + fw >= img.getMinX() + img.getWidth())
      fw = img.getMinX() + img.getWidth() - fx - (float)0.01;
    if (fy + fh >= img.getMinY() + img.getHeight())
      fh = img.getMinY() + img.getHeight() - fy - (float)0.01;

    ParameterBlock cropped = new ParameterBlock();
    cropped.addSource(img);
    cropped.add(fx);
    cropped.add(fy);
    cropped.add(fw);
    cropped.add(fh);
    RenderedOp croppedImage = null;
    try{
      croppedImage = JAI.create("crop", cropped,
                                null);
    }
    catch (IllegalArgumentException ex){
      System.out.println("illegal crop:" + "image=" + img + " x=" + (float)x + " y=" + (float)y +
                         " w=" + (float)w + " h=" + (float)h);
    }
    return croppedImage;
  }

  /**
   * Intersects the view area with the image box, both measured from the image's top-left on
   * screen, and converts the result to raster pixels, clamped to the raster width and height. For
   * example, an image at screen x -100..300 shown in a 0..800 view gives x=100 and width 300; at
   * scaleX 0.1 that is raster x 1000 and width 3000. As a side effect, a non-null clipRect is
   * trimmed to the image's on-screen extent on each side it overhangs.
   */
  public Rectangle2D.Double getVisibleRect(double x1, double y1, double x2, double y2,
                                           Rectangle2D.Double visibleRect, double scaleX,
                                           double scaleY, double width, double height,
                                           Rectangle2D.Double clipRect){
    Rectangle2D.Double imagRect = new Rectangle2D.Double(0, 0, Math.abs(x2 - x1), Math.abs(y2 - y1));
    Rectangle2D.Double visRect = new Rectangle2D.Double(visibleRect.x - x1,
        visibleRect.y - Math.min(y1, y2),
        visibleRect.width, visibleRect.height);
    Rectangle2D.Double res = new Rectangle2D.Double();
    Rectangle2D.intersect(imagRect, visRect, res);
    if (visRect.y < 0 && clipRect != null){ //ystart[zdv]
      clipRect.y -= visRect.y;
      clipRect.height += visRect.y;
    }
    if (visRect.x < 0 && clipRect != null){ //xstart
      clipRect.x -= visRect.x;
      clipRect.width += visRect.x;
    }
    if (visRect.y + visRect.height > imagRect.y + imagRect.height && clipRect != null){ //yend[zdv]
      clipRect.height -= (visRect.y + visRect.height) - (imagRect.y + imagRect.height);
    }
    if (visRect.x + visRect.width > imagRect.x + imagRect.width && clipRect != null){ //xend
      clipRect.width -= (visRect.x + visRect.width) - (imagRect.x + imagRect.width);
    }

    res.x /= scaleX;
    res.y /= scaleY;
    res.width /= scaleX;
    res.height /= scaleY;

    if (res.x + res.width > width)
      res.width = width - res.x;
    if (res.y + res.height > height)
      res.height = height - res.y; //höjd och bredd фикс-ся по разрешению растра

    return res;
  }

  /**
   *
   * @param img RenderedImage
   * @param xScale float
   * @param yScale float
   * @return RenderedImage
   */
  public static RenderedImage scaleImage(RenderedImage img, float xScale, float yScale,
                                         int interpolationType){
    ParameterBlock scaleParams = new ParameterBlock();
    scaleParams.addSource(img);
    scaleParams.add(xScale);
    scaleParams.add(yScale);
    scaleParams.add(0f);
    scaleParams.add(0f);
    scaleParams.add(Interpolation.getInstance(interpolationType));
    RenderedOp scaledImage = null;
    try{
      scaledImage = JAI.create("scale", scaleParams, null);
    }
    catch (IllegalArgumentException ex){
      System.out.println("illegal scale:" + "image=" + img + " sx=" + xScale + " sy=" + yScale);
    }
    return scaledImage;
  }

  /**
   *
   * @param img RenderedImage
   * @param filter float[] матрица фильтра
   * @return RenderedImage
   */
  public static RenderedImage embossImage(RenderedImage img, float[] filter,
                                          RenderingHints renderingHints){
    if (filter == null)
      filter = new float[] {0.6f, 0.0f, 0.0f,
                            0.0f, 1.0f, 0.0f,
                            0.0f, 0.0f, -0.6f};
    KernelJAI embossKernel = new KernelJAI(3, 3, 1, 1, filter);
    ParameterBlock embossParams = new ParameterBlock();
    embossParams.addSource(img);
    embossParams.add(embossKernel);
    return JAI.create("convolve", embossParams, renderingHints);
  }

  /**
   *
   * @param img RenderedImage
   * @param x float
   * @param y float
   * @return RenderedImage
   */
  public static RenderedImage moveImage(RenderedImage img, float x, float y, int interpolationType){
    ParameterBlock scaleParams = new ParameterBlock();
    scaleParams.addSource(img);
    scaleParams.add(x);
    scaleParams.add(y);
    scaleParams.add(Interpolation.getInstance(interpolationType));
    return JAI.create("translate", scaleParams, null);
  }

  /**
   *
   * @param img RenderedImage
   * @param degrees float
   * @param xAnchor float
   * @param yAnchor float
   * @return RenderedImage
   */
  public static RenderedImage rotateImage(RenderedImage img, float degrees, float xAnchor,
                                          float yAnchor, int interpolationType){
    ParameterBlock params = new ParameterBlock();
    params.addSource(img);
    params.add(xAnchor);
    params.add(yAnchor);
    params.add(degrees);
    params.add(Interpolation.getInstance(interpolationType));
    return JAI.create("Rotate", params, null);
  }

  /**
   * Joins the URL onto each ';'-separated directory, adding the platform's separator where missing.
   * Every entry ends with ';'. Example: "a;b/" with "img.tif" gives "a/img.tif;b/img.tif;". A null
   * or empty path returns the URL unchanged.
   */
  public static String parseURL(String path, String url){
    if (path == null || path.length() == 0)
      return url;
    String ret = "";
    StringTokenizer st = new StringTokenizer(path, ";");
    while (st.hasMoreTokens()){
      String tempToken = st.nextToken(";");
      if (!tempToken.endsWith(File.separator))
        tempToken += File.separator;
      ret += tempToken + url + ";";
    }
    return ret;
  }

  /**
   * Returns (0,0) when there are no points, which draw never reaches.
   */
  private Coordinate findMinImageCoord(GPImage im){
    double minX = 0, minY = 0;
    for (int i = 0; i < im.numPoints(); i++){
      if (i == 0){
        minX = im.getPoint(i).getX();
        minY = im.getPoint(i).getY();
      }
      else{
        if (im.getPoint(i).getX() < minX)
          minX = im.getPoint(i).getX();
        if (im.getPoint(i).getY() < minY)
          minY = im.getPoint(i).getY();
      }
    }
    return CoordinateFactory.newAdvancedCoordinate(minX, minY);
  }

  /**
   * Same as findMinImageCoord but keeps the largest x and y, and also returns (0,0) for no points.
   */
  private Coordinate findMaxImageCoord(GPImage im){
    double maxX = 0, maxY = 0;
    for (int i = 0; i < im.numPoints(); i++){
      if (i == 0){
        maxX = im.getPoint(i).getX();
        maxY = im.getPoint(i).getY();
      }
      else{
        if (im.getPoint(i).getX() > maxX)
          maxX = im.getPoint(i).getX();
        if (im.getPoint(i).getY() > maxY)
          maxY = im.getPoint(i).getY();
      }
    }
    return CoordinateFactory.newAdvancedCoordinate(maxX, maxY);
  }

  /**
   * Warps with nearest-neighbour sampling, so pixel values are copied rather than blended.
   */
  public RenderedImage warpImage(RenderedImage image, WarpPolynomial warp){
    ParameterBlock params = new ParameterBlock();
    params.addSource(image);
    params.add(warp);
    params.add(new InterpolationNearest());
    return JAI.create("warp", params);
  }

  /**
   * Fits a first-degree polynomial from three point pairs: the six file-point floats, and the
   * positions that getSrcInImage derives from image points 1 to 3. Both sets are multiplied by the
   * screen scale. It returns null when the image has no file points.
   */
  public WarpPolynomial getWarp(GPImage img, float scaleX, float scaleY){
    if (img.getFilePoints() == null)
      return null;
    float[] copyFrom = img.getFilePoints();
    //image.getFilePoints() itself must never be changed.
    float[] X_Y_copyTo = new float[6];
    X_Y_copyTo[0] = copyFrom[0] * scaleX;
    X_Y_copyTo[1] = copyFrom[1] * scaleY;
    X_Y_copyTo[2] = copyFrom[2] * scaleX;
    X_Y_copyTo[3] = copyFrom[3] * scaleY;
    X_Y_copyTo[4] = copyFrom[4] * scaleX;
    X_Y_copyTo[5] = copyFrom[5] * scaleY;
    float[] destXY = getSrcInImage(img);
    destXY[0] *= scaleX;
    destXY[1] *= scaleY;
    destXY[2] *= scaleX;
    destXY[3] *= scaleY;
    destXY[4] *= scaleX;
    destXY[5] *= scaleY;
    return WarpPolynomial.createWarp(X_Y_copyTo, 0 // offset in source array
                                     , destXY, 0 // offset in destination array
                                     , 6 // Number of coordinates on the source
                                     , 1.0f, 1.0f // multiplication factor for destination
                                     , 1.0f, 1.0f // multiplication factor for source
                                     , 1 // polynomial degree
        );
  }

  /**
   * Gives the relative positions of image points 1, 2 and 3 inside the image bound, as three
   * (value, value) pairs. The first value comes from y against the bound height, and the second
   * from max x minus x against the bound width; each falls in 0..1 for a point inside the bound.
   */
  private float[] getSrcInImage(GPImage image){

    BoundRect br = image.getBound();
    double mins[] = br.getMin();
    double maxs[] = br.getMax();

    Coordinate p1r = image.getPoint(1);
    Coordinate p2r = image.getPoint(2);
    Coordinate p3r = image.getPoint(3);

    float[] fpt = new float[6];
    float[] pt = new float[6];

    pt[0] = (float)((p1r.getY() - mins[1]) / br.getHeight());
    pt[1] = (float)((maxs[0] - p1r.getX()) / br.getWidth()); //Y

    pt[2] = (float)((p2r.getY() - mins[1]) / br.getHeight());
    pt[3] = (float)((maxs[0] - p2r.getX()) / br.getWidth()); //Y

    pt[4] = (float)((p3r.getY() - mins[1]) / br.getHeight());
    pt[5] = (float)((maxs[0] - p3r.getX()) / br.getWidth()); //Y

    return pt;
  }

  /**
   * Uses the same formula as getSrcInImage, but for all four image points and multiplied by the
   * source size, so the results are pixel positions on the raster.
   */
  private double[] getPointsOnSource(double srcWidth, double srcHeight){
    BoundRect br = image.getBound();
    double mins[] = br.getMin();
    double maxs[] = br.getMax();

    Coordinate p1r = image.getPoint(0);
    Coordinate p2r = image.getPoint(1);
    Coordinate p3r = image.getPoint(2);
    Coordinate p4r = image.getPoint(3);

    double[] pt = new double[8];

    pt[0] = (p1r.getY() - mins[1]) / br.getHeight() * srcWidth;
    pt[1] = (maxs[0] - p1r.getX()) / br.getWidth() * srcHeight; //Y

    pt[2] = (p2r.getY() - mins[1]) / br.getHeight() * srcWidth;
    pt[3] = (maxs[0] - p2r.getX()) / br.getWidth() * srcHeight; //Y

    pt[4] = (p3r.getY() - mins[1]) / br.getHeight() * srcWidth;
    pt[5] = (maxs[0] - p3r.getX()) / br.getWidth() * srcHeight; //Y

    pt[6] = (p4r.getY() - mins[1]) / br.getHeight() * srcWidth;
    pt[7] = (maxs[0] - p4r.getX()) / br.getWidth() * srcHeight; //Y

    return pt;

  }

  /**
   * Loads the whole raster from the ';'-separated candidate locations built by parseURL, only to
   * read its size. It returns null when no file is found.
   */
  public Dimension getImageSize(){
    ImageReader ir = new ImageReader(false);
    RenderedImage img = ir.getImage(null, parseURL((((ImageSettings)image.getSettings(true)).getImageFilePath(true)),
                                                   image.getURL()), true);
    if (img != null)
      return new Dimension(img.getWidth(), img.getHeight());
    return null;
  }

  /**
   * Loads the whole raster from the same candidate list as getImageSize, or returns null.
   */
  public RenderedImage getImage(){
    ImageReader ir = new ImageReader(false);
    return ir.getImage(null, parseURL((((ImageSettings)image.
                                        getSettings(true)).getImageFilePath(true)),
                                      image.
                                      getURL()), true);
  }

  /**
   * Rewrites the raster file under the affine transform at. It first saves a copy under the first
   * free numbered name, then applies the transform to that copy, crops to the transformed corners,
   * rescales to keep the average edge length, and writes the result over the first candidate path.
   * It does nothing when the image cannot be loaded.
   */
  public void transform(AffineTransform at){
    ImageSettings is = (ImageSettings)image.getSettings(true);
    String path = is.getImageFilePath(true);
    String url = parseURL(path, image.getURL());
    ImageReader ir = new ImageReader(false);
    RenderedImage img = ir.getImage(null, url, true);

    if (img == null)
      return;
    // The URL is split at its first dot, so "map.tif" yields candidates "map_001.tif",
    // "map_002.tif", and so on, until no such file exists.
    int dotPosition = image.getURL().indexOf('.');
    String filePrefix = image.getURL().substring(0, dotPosition);
    String fileSuffix = image.getURL().substring(dotPosition);
    int i = 0;

    String file = null;
    // подбираем свободное имя для резервной копии
    do{
      i++;
      file = parseURL(path, filePrefix + "_00" + i + fileSuffix);
    }
    while (new ImageReader(false).getImage(null, file, true) != null);

    // The backup is written to the first candidate directory only.
    int dotIndex = file.indexOf(';');
    String backupFile = file.substring(0, dotIndex > -1 ? dotIndex : file.length());

    String extension = image.getURL().substring(image.getURL().lastIndexOf('.') + 1);

    // "tif" is widened so that TIFF files get the format name "tiff" and the compression setting
    // below.
    if (extension.equalsIgnoreCase("tif"))
      extension += "f";

    TIFFEncodeParam encodeParam = null;
    if (extension.equalsIgnoreCase("tiff")){
      encodeParam = new TIFFEncodeParam();
      encodeParam.setCompression(32773); // PackBits
    }
    JAI.create("filestore", img, backupFile, extension, encodeParam); //backup сохранение

    // The four corner points in raster pixels before the transform, taken as x,y pairs.
    double[] srcPoints = getPointsOnSource(img.getWidth(), img.getHeight());
    // The transform is applied to the backup copy just written, not to the loaded image.
    img = JAI.create("affine", new ImageReader(false).getImage(null, file, true), at,
                     new InterpolationNearest());
    //для получения целых пикселов реализуем cropping под -ширину.величину.
    //далее с целыми пикселами дополним растр, после чего сохраним.
    double[] destPoints = new double[] {0, 0, 0, 0, 0, 0, 0, 0};
    at.transform(srcPoints, 0, destPoints, 0, 4);
    //код из affineTransform.
    double coef = calcScaleCoef(srcPoints, destPoints);

    // Bounding box of the four transformed corners, which is then cropped after rounding to whole
    // pixels.
    double minX = 1e9, minY = 1e9, maxX = -1e9, maxY = -1e9;
    for (i = 0; i < 8; i += 2){
      double x = destPoints[i];
      double y = destPoints[i + 1];

      if (minX > x)
        minX = x;
      if (minY > y)
        minY = y;
      if (maxX < x)
        maxX = x;
      if (maxY < y)
        maxY = y;
    }
    img = cropImage(img, Math.rint(minX), Math.rint(minY), Math.rint(maxX - minX),
                    Math.rint(maxY - minY));
    img = scaleImage(img, (float)coef, (float)coef, Interpolation.INTERP_NEAREST);
    // The result replaces the first location in the candidate list.
    dotIndex = url.indexOf(';');
    file = url.substring(0, dotIndex > -1 ? dotIndex : url.length());
    JAI.create("filestore", img, file, extension, encodeParam);
  }

  /**
   * Averages the original-to-transformed length ratio over consecutive point pairs. For four
   * points (eight values), j takes 2, 4 and 6, giving edges 0-1, 1-2 and 2-3 and dividing by 8/2-1
   * = 3. A transform that doubles every edge gives 0.5, which shrinks the result back.
   */
  private double calcScaleCoef(double[] src, double[] dest){
    double coord = 0;
    for (int j = 2, length = src.length; j < length; j += 2){
      double l1 = Math.hypot(src[j - 2] - src[j], src[j - 1] - src[j + 1]);
      double l2 = Math.hypot(dest[j - 2] - dest[j], dest[j - 1] - dest[j + 1]);
      coord += (l1 / l2);
    }
    return coord / (src.length / 2.0 - 1.0);
  }

}
