/*
 * Paints a map panel through three off-screen buffers. mapBuffer caches the rendered map,
 * fullBuffer holds that map plus the active object, and editBuffer holds the map plus the
 * edit-mode overlay. customPaint(mode) refreshes the buffers and then asks the panel to repaint:
 * view-mode redraws run on a background thread under drawLock, while edit-mode redraws run on the
 * calling thread. systemPaint copies the right buffer to the screen and draws the measurement
 * tools, the split selector and the grid on top. While a background draw runs, customPaintNow
 * makes systemPaint show the last composed buffer, and wheelCoef scales the buffered image as a
 * zoom preview.
 */
package com.galsavex.wc.graphic2.manager.painters;

import com.galsavex.wc.graphic2.manager.editing.MeasureObjectSplit;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.manager.main.GraphicPanel;
import com.galsavex.wc.graphic2.manager.selection.MeasurementByArea;
import com.galsavex.wc.graphic2.manager.selection.MeasurementByCircle;
import com.galsavex.wc.graphic2.manager.selection.MeasurementPlain;
import com.galsavex.wc.graphicmodel.BoundRect;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.MapSettings;
import com.galsavex.wc.graphicrender.DrawParameters;
import com.galsavex.wc.graphicrender.objectrenderer.GraphicFeatureRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import javax.swing.Action;

/**
 * Инструмент вывода инфы на экран. Стратегию определяет айди, переданный при вызове 
 * customPaint(int)
 */
public class GraphicPanelPainter2
{
	/** Состояние. Режим просмотра */
	public static final int MODE_VIEW = 0;

	/** Состояние. Вход в режим редактирования. Можно перемещать линии и точки.  */
	public static final int MODE_ENTER_EDIT = 1;

	/** Состояние. Выходим из режима редактирования. */
	public static final int MODE_EXIT_EDIT = 2;

	/** Состояние. Режим редактирования. */
	public static final int MODE_EDIT = 3;

	/** Состояние. Режим перетаскивания линии или точки. Буфер кэширует. */
	public static final int MODE_MOVE_IN_EDIT = 4;

	/** Состояние. Вкл./Откл. слой */
	public static final int MODE_ON_LAYERS = 5;

	/** Состояние. Откл./Вкл. слой */
	public static final int MODE_OFF_LAYERS = 6;

	/** Состояние. Изменение настроек - быстрое */
	public static final int MODE_CHANGE_SETTINGS = 7;

	/** Состояние. Изменение настроек - с прорисовкой объектов */
	public static final int MODE_FULL_CHANGE_SETTINGS = 8;

	/** Состояние. Вход в режим создания */
	public static final int MODE_ENTER_CREATE = 9;

	/** Состояние. Выход из режима создания */
	public static final int MODE_EXIT_CREATE = 10;

	/** Состояние. Стандартно - системная перерисовка. Используется, например, после показа диалога. */
	public static final int MODE_SYSTEM_REPAINT = 11;

	/** Состояние. Режим зума */
	public static final int MODE_WHEEL_IN_REPAINT = 12;

	/** Состояние. Режим зума */
	public static final int MODE_WHEEL_OUT_REPAINT = 13;

	/** Состояние. Режим зума */
	public static final int MODE_WHEEL_STOP = 14;

	/** Панель, связанная с этим окном. От нё получаем все служебные данные. */
	private GraphicPanel gp;

	/** Основная отрисовка мы предоставляем этому объекту. */
	private MeasurePainter measurePainter;

	/** Рисуем рисовалки объектов моделей */
	private EditModePainter editModePainter;

	/**
	 * Plain measurement overlay, drawn straight onto the screen over fullBuffer; it must be set
	 * through setMeassureAdapter before any paint.
	 */
	private MeasurementPlain measurementPlain;

	private MeasurementByCircle measurementByCircle;

	private MeasurementByArea measurementByArea;

	/**
	 * Split selector drawn over editBuffer; it must be set before painting in edit mode.
	 */
	private MeasureObjectSplit splitAreaSelector;

	/** Используется для флага старта отрисовки */
	private boolean customPaintNow;

	/** Нужно ли во время фоновой отрисовки показывать буфер редактирования */
	public boolean postEditDraw = false;

	/**
	 * Set when a background draw finishes; tells systemPaint to rebuild fullBuffer from mapBuffer
	 * plus the active object once, after which it is cleared.
	 */
	private boolean change;

	/**
	 * Active object last drawn into fullBuffer; once firstDraw is set, a different active object
	 * also triggers a rebuild.
	 */
	private GraphicObject lastActiveObject;

	/**
	 * Becomes true after the first finished background draw. Until then, a change of active object
	 * alone does not rebuild fullBuffer.
	 */
	private boolean firstDraw;

	/**
	 * Zoom preview factor. Each wheel-in step multiplies it by 1.2 and each wheel-out step divides
	 * it, so two steps in give 1.44; MODE_WHEEL_STOP resets it to 1.
	 */
	private double wheelCoef = 1;

	/** Background map draws run one at a time under this lock. */
	private final Object drawLock = new Object();

	/**
	 * Captured at construction so the refresh action can get its icon back after a background draw
	 * has swapped in the stop icon.
	 */
	Object oldIcon = Graph.it().getRefreshPlainAction().getValue(Action.SMALL_ICON);

	Graphics2D mapGraphics;

	/**
	 * Map cache rendered by drawMapBuffer; resizeIfNeed compares its size against the panel.
	 */
	VolatileImage mapBuffer;

	/**
	 * Copy of mapBuffer with the edit painter's output on top, shown while postEditDraw or edit
	 * mode is on.
	 */
	BufferedImage editBuffer;

	Graphics2D fullGraphics;

	/** Изображение, рисовющееся (потенциально) слоями */
	BufferedImage fullBuffer;

	Graphics2D editGraphics;

	/**
	 * Конструктор
	 * @param gp графическая панель
	 */
	public GraphicPanelPainter2(GraphicPanel gp)
	{
		/*
		 * создаём подкомпоненты
		 */
		this.gp = gp;
		// The measurement and split painters are not created here; they arrive later through the
		// setters.
		initSubPainters();
	}

	/**
	 * Стандартная инициализация
	 */
	private void initSubPainters()
	{
		measurePainter = new MeasurePainter(gp);
		editModePainter = new EditModePainter(gp);
	}

	/**
	 * Стандартный стрим, предоставленный для
	 * предоставления возможности адаптеру измерений. На экране могут быть
	 * следующие типы слоёв:<br>
	 * <ul>
	 * <li>изображение</li>
	 * <li>графическая модель</li>
	 * <li>объекты адаптера измерений.</li></ul>
	 */
	public void systemPaint(Graphics graphics) throws Exception
	{
		// While a background draw is running, the last composed buffer is shown and mapBuffer is
		// not read. With divisions on, this path is skipped and the normal path copies the partly
		// drawn mapBuffer, so progress appears on screen.
		if (isCustomPaintNow() && !Graph.it().optionsValue.getIsDivisions())
		{
			if (postEditDraw)
			{
				graphics.setColor(Color.LIGHT_GRAY);
				// The grey fill covers whatever the buffer does not cover once it is drawn at the
				// panel's left/top offset.
				graphics.fillRect(0, 0, editBuffer.getWidth(), editBuffer.getHeight());
				graphics.drawImage(editBuffer, gp.getLeft(), gp.getTop(), gp);
				splitAreaSelector.draw((Graphics2D) graphics);
			}
			else
			{
				graphics.setColor(Color.LIGHT_GRAY);
				graphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
				graphics.drawImage(fullBuffer, gp.getLeft(), gp.getTop(), gp);
				measurementPlain.draw((Graphics2D) graphics);
				measurementByCircle.draw((Graphics2D) graphics);
				measurementByArea.draw((Graphics2D) graphics);
				measurePainter.draw((Graphics2D) graphics);
			}
			DrawParameters drawParameters = gp.getMMap().getDrawParameters();
			// The grid is drawn only when the panel has no offset.
			if (((MapSettings) gp.getMMap().getSettings(false)).getGridManager().isVisible() && gp.getLeft() == 0
					&& gp.getTop() == 0)
			{
				((MapSettings) gp.getMMap().getSettings(false)).getGridManager().getCurrentGrid().draw((Graphics2D) graphics,
						drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale, gp.getLeft(),
						gp.getTop());
			}
			// Returning here skips buffer setup and resizing, which could otherwise replace
			// buffers the background thread is drawing into.
			return;
		}
		/*
		 * быстрая проверка
		 */
		if (!isValid()) return;

		/*
		 * инициализируем неинициализированные буферы
		 */
		initBuffers();

		/*
		 * делаем перерисовку если изменились размеры
		 */
		if (resizeIfNeed()) initBuffers();

		DrawParameters drawParameters = gp.getMMap().getDrawParameters();

		/*
		 * draw screen
		 */
		if (isEditMode())
		{
			graphics.setColor(Color.LIGHT_GRAY);
			graphics.fillRect(0, 0, editBuffer.getWidth(), editBuffer.getHeight());

			// Scales about the panel centre. With width 800, left 0 and wheelCoef 1.2, tx =
			// (1-1.2)*400 = -80, so the 960-pixel-wide image spans -80..880 and the centre stays
			// at 400. The halving uses integer division.
			AffineTransform t = AffineTransform.getTranslateInstance(gp.getLeft() + (1 - wheelCoef)
					* (gp.getWidth() / 2), gp.getTop() + (1 - wheelCoef) * (gp.getHeight() / 2));
			t.concatenate(AffineTransform.getScaleInstance(wheelCoef, wheelCoef));
			// At a factor of exactly 1, a plain image copy is used instead of the transform.
			if (wheelCoef != 1)
				((Graphics2D) graphics).drawRenderedImage(editBuffer, t);
			else
			{
				graphics.drawImage(editBuffer, gp.getLeft(), gp.getTop(), gp);
			}
			splitAreaSelector.draw((Graphics2D) graphics);
		}
		else
		{

			/*
			 * 1. Рисование слоёв
			 */
			/*
			 * сначала делаем буфер для рисования слоёв
			 */
			if (Graph.it().optionsValue.getIsAntiAliasingOn())
			{
				// Hints follow the global anti-aliasing option, which is read again on every
				// paint.
				fullGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				fullGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			}
			else
			{
				fullGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				fullGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			}

			// Reached only when divisions are on. The partly rendered mapBuffer is recopied into
			// fullBuffer on each paint.
			if (isCustomPaintNow())
			{
				fullGraphics.setColor(Color.LIGHT_GRAY);
				fullGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
				fullGraphics.drawImage(mapBuffer, gp.getLeft(), gp.getTop(), gp);
			}

			/*
			 * дальше рисуем активный слой если нужно
			 */
			if (drawParameters != null && drawParameters.g != null && !isCustomPaintNow() && (change || lastActiveObject != gp.getMMap().getActiveObject()
					&& firstDraw))
			{
				// Reached when change is set, or when the active object differs after the first
				// draw; && binds tighter than ||.
				lastActiveObject = gp.getMMap().getActiveObject();

				fullGraphics.setColor(Color.LIGHT_GRAY);
				fullGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
				fullGraphics.drawImage(mapBuffer, gp.getLeft(), gp.getTop(), gp);

				// drawParameters.g is pointed at fullGraphics, translated by the panel offset and
				// clipped to the panel, so drawActiveObject paints into the buffer. The clip,
				// translation and original graphics are then restored in reverse order.
				Graphics2D oldG = drawParameters.g;
				drawParameters.g = fullGraphics;
				drawParameters.g.translate(gp.getLeft(), gp.getTop());
				Shape oldClip = drawParameters.g.getClip();
				drawParameters.g.setClip(0, 0, gp.getWidth(), gp.getHeight());
				gp.getMMap().drawActiveObject(drawParameters);
				drawParameters.g.setClip(oldClip);

				drawParameters.g.translate(-gp.getLeft(), -gp.getTop());
				drawParameters.g = oldG;
				// Cleared so that later paints reuse fullBuffer until the next background draw
				// ends.
				change = false;
			}

			graphics.setColor(Color.LIGHT_GRAY);
			graphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());

			AffineTransform t = AffineTransform.getTranslateInstance(gp.getLeft() + (1 - wheelCoef)
					* (gp.getWidth() / 2), gp.getTop() + (1 - wheelCoef) * (gp.getHeight() / 2));
			t.concatenate(AffineTransform.getScaleInstance(wheelCoef, wheelCoef));
			if (wheelCoef != 1)
				((Graphics2D) graphics).drawRenderedImage(fullBuffer, t);
			else
			{
				graphics.drawImage(fullBuffer, gp.getLeft(), gp.getTop(), gp);
			}

			// Measurement overlays are painted on the screen, not into a buffer, so they update
			// without re-rendering the map.
			measurementPlain.draw((Graphics2D) graphics);
			measurementByCircle.draw((Graphics2D) graphics);
			measurementByArea.draw((Graphics2D) graphics);
		}
		// Drawn in both edit and view mode.
		measurePainter.draw((Graphics2D) graphics);

		if (((MapSettings) gp.getMMap().getSettings(false)).getGridManager().isVisible() && gp.getLeft() == 0
				&& gp.getTop() == 0)
		{
			((MapSettings) gp.getMMap().getSettings(false)).getGridManager().getCurrentGrid().draw((Graphics2D) graphics,
					drawParameters.width, drawParameters.height, drawParameters.center, drawParameters.scale, gp.getLeft(),
					gp.getTop());
		}

	}

	/**
	 * @param mode глобальное действие, одна из констант MODE_*. Определяет, перерисовывать ли
	 * только кэш или все объекты, и какой буфер выводить на экран.
	 */
	public void customPaint(int mode) throws Exception
	{
		// Offsets are reset to 0 before drawing; the background thread sets them to null once it
		// finishes.
		measurementPlain.setTop(0);
		measurementPlain.setLeft(0);
		// With no map or a zero-sized panel, nothing is drawn and no buffers are created.
		if (!isValid()) return;
		/*
		 * инициализируем неинициализированные буферы
		 */
		initBuffers();

		/*
		 * делаем перерисовку если изменились размеры
		 */
		if (resizeIfNeed()) initBuffers();

		// onlyCache is true for MODE_OFF_LAYERS and MODE_CHANGE_SETTINGS. MODE_ENTER_EDIT passes
		// activeBound true, which needs an active object. Unknown modes only set up buffers.
		switch (mode)
		{
			case MODE_VIEW:
				drawViewMode(false, false);
				break;
			case MODE_EXIT_EDIT:
				drawViewMode(false, false);
				break;
			case MODE_ENTER_EDIT:
				drawMoveEditMode(true, true);
				break;
			case MODE_OFF_LAYERS:
				drawViewMode(true, false);
				break;
			case MODE_CHANGE_SETTINGS:
				drawViewMode(true, false);
				break;
			case MODE_FULL_CHANGE_SETTINGS:
				drawViewMode(false, false);
				break;
			case MODE_ON_LAYERS:
				drawViewMode(false, false);
				break;
			case MODE_EXIT_CREATE:
				drawViewMode(false, false);
				break;
			case MODE_EDIT:
				drawEditMode();
				break;
			case MODE_ENTER_CREATE:
				drawEditMode();
				break;
			case MODE_MOVE_IN_EDIT:
				drawMoveEditMode(false, false);
				break;
			case MODE_SYSTEM_REPAINT:
				gp.repaint();
				break;
			case MODE_WHEEL_IN_REPAINT:
				// Wheel steps change only the preview scale and repaint; the map is rendered again
				// only at MODE_WHEEL_STOP.
				wheelCoef = wheelCoef * 1.2;
				gp.repaint();
				break;
			case MODE_WHEEL_OUT_REPAINT:
				wheelCoef = wheelCoef / 1.2;
				gp.repaint();
				break;
			// Resets the scale and re-renders in whichever mode Graph reports.
			case MODE_WHEEL_STOP:
				wheelCoef = 1;
				if (Graph.it().isInEdit())
				{
					drawMoveEditMode(false, false);
				}
				else
				{
					drawViewMode(false, false);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Clears mapBuffer to the background colour on the calling thread, then returns at once while
	 * a new thread renders the map; the screen updates through the repaint at the end of that
	 * thread.
	 */
	private void drawViewMode(final boolean onlyCache, final boolean activeBound) throws Exception
	{

		// закрашиваем кэш
		mapGraphics.setColor(Graph.it().getGen().backgroundColor);
		// Any exception from the fill is ignored, so the background draw still starts.
		try
		{
			mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
		}
		catch (Exception e)
		{}
		// перепишем иконку информации, пока идёт закачка
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				// Only one background draw runs at a time; a second thread waits here until the
				// first finishes.
				synchronized (drawLock)
				{
				Graph.it().getRefreshPlainAction().putValue(Action.SMALL_ICON, Graph.it().stopRefreshIcon);
				setCustomPaintNow(true);

				// In divisions mode the offset is reset before drawing so partial output lines up
				// with the panel.
				if (Graph.it().optionsValue.getIsDivisions()) gp.setTopLeftCorner(0, 0);

				// непостредственно отрисовка
				try
				{
					drawMapBuffer(onlyCache, activeBound);
				}
				catch (Exception e1)
				{
					// On failure the error is shown, the icon is restored, and the thread returns
					// before the completion steps below.
					Graph.it().showError(e1);
					Graph.it().getRefreshPlainAction().putValue(Action.SMALL_ICON, oldIcon);
					return;
				}
				
				// An error recorded by the layer conveyor is reported, but completion continues.
				if (gp.getMMap().getLayersTree().conveyor.ex != null)
                {
                    Graph.it().showError(gp.getMMap().getLayersTree().conveyor.ex);
                }
				

				// отдаём управление
				setCustomPaintNow(false);
				// Offsets become null after the draw, whereas customPaint sets them to 0 before
				// it.
				measurementPlain.setTop(null);
				measurementPlain.setLeft(null);

				gp.setTopLeftCorner(0, 0);
				// change and firstDraw make the next systemPaint rebuild fullBuffer with the
				// active object. Clearing postEditDraw sends systemPaint back to the fullBuffer
				// path.
				change = true;
				firstDraw = true;
				postEditDraw = false;

				gp.repaint();

				// вернём иконку назад
				Graph.it().getRefreshPlainAction().putValue(Action.SMALL_ICON, oldIcon);
				}
			}
		};
		thread.setPriority(Thread.NORM_PRIORITY);
		thread.start();

	}

	/*
	 * При входе в режим редактирования всегда рисуется кэш и объект(и)
	 */
	private void drawEditMode() throws Exception
	{
		// Recomposes only editBuffer from the current mapBuffer on the calling thread; the map is
		// not rendered again.
		postEditDraw = true;
		drawEditBuffer();
		gp.repaint();
	}

	private void drawMoveEditMode(boolean onlyCache, boolean activeBound) throws Exception
	{
		// draw map cache without the active object
		postEditDraw = true;
		gp.setTopLeftCorner(0, 0);
		// The active object is hidden while the map renders, so the cache lacks it; visibility is
		// restored afterwards.
		if (gp.getMMap().getActiveObject() != null)
		{
			gp.getMMap().getActiveObject().setVisible(false);
			drawMapBuffer(onlyCache, activeBound);
			gp.getMMap().getActiveObject().setVisible(true);
		}
		else
		{
			drawMapBuffer(onlyCache, activeBound);
		}
		// compose edit buffer from cache and edit mode painter
		drawEditBuffer();
		gp.repaint();
	}

	/**
	 * Renders into mapBuffer on the caller's thread and returns the map's draw result, which the
	 * callers here ignore.
	 */
	private boolean drawMapBuffer(boolean onlyCache, boolean activeBound) throws Exception
	{
		if (Graph.it().optionsValue.getIsAntiAliasingOn())
		{
			mapGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			mapGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else
		{
			mapGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			mapGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}

		// Background colour and draw strategy are written into the map's shared draw parameters
		// before each render.
		gp.getMMap().getDrawParameters().bg = Graph.it().getGen().backgroundColor;
		gp.getMMap().getDrawParameters().drawStrategy = GraphicFeatureRenderer.SIMPLE_DRAW_STRATEGY;

		BoundRect rect = null;

		// With activeBound set, the redraw is limited to the active object's bounds, so an active
		// object must exist.
		if (activeBound)
			rect = gp.getMMap().getActiveObject().getBound();

		/*
		 * перерисовываем
		 */
		return gp.getMMap().draw(mapGraphics, rect, onlyCache, true);
	}

	/**
	 * Copies mapBuffer into editBuffer and then runs the edit painter over it; mapBuffer must
	 * already be up to date.
	 */
	private void drawEditBuffer() throws Exception
	{
		if (Graph.it().optionsValue.getIsAntiAliasingOn())
		{
			editGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			editGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else
		{
			editGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			editGraphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}

		/*
		 * copy from cache buffer
		 */
		editGraphics.drawImage(mapBuffer, 0, 0, null);

		/*
		 * draw edit mode
		 */
		editModePainter.draw(editGraphics);
	}

	/**
	 * Each buffer is created lazily at the panel's current size and filled white. Buffers nulled
	 * by resizeIfNeed are recreated on the next call.
	 */
	private void initBuffers()
	{
		/*
		 * инициализируем кэш
		 */
		if (mapBuffer == null)
		{
			mapBuffer = gp.getGraphicsConfiguration().createCompatibleVolatileImage(gp.getWidth(), gp.getHeight());
			mapBuffer.createGraphics();
			mapGraphics = (Graphics2D) mapBuffer.getGraphics();
			mapGraphics.setColor(Color.WHITE);
			mapGraphics.fillRect(0, 0, mapBuffer.getWidth(), mapBuffer.getHeight());
		}

		if (editBuffer == null)
		{
			editBuffer = gp.getGraphicsConfiguration().createCompatibleImage(gp.getWidth(), gp.getHeight());
			editBuffer.createGraphics();
			editGraphics = (Graphics2D) editBuffer.getGraphics();
			editGraphics.setColor(Color.WHITE);
			editGraphics.fillRect(0, 0, editBuffer.getWidth(), editBuffer.getHeight());
		}

		if (fullBuffer == null)
		{
			fullBuffer = gp.getGraphicsConfiguration().createCompatibleImage(gp.getWidth(), gp.getHeight());
			fullBuffer.createGraphics();
			fullGraphics = (Graphics2D) fullBuffer.getGraphics();
			fullGraphics.setColor(Color.WHITE);
			fullGraphics.fillRect(0, 0, fullBuffer.getWidth(), fullBuffer.getHeight());
		}

	}

	/**
	 * Going from 800x600 to 1024x600 returns true and drops all three buffers, and the caller
	 * recreates them at 1024x600. Only when the sizes match are the panel's dimensions passed on
	 * to the map.
	 */
	private boolean resizeIfNeed()
	{
		if (gp.getWidth() != mapBuffer.getWidth() || gp.getHeight() != mapBuffer.getHeight())
		{
			mapBuffer = null;
			editBuffer = null;
			fullBuffer = null;
			return true;
		}
		gp.getMMap().setWidth(gp.getWidth());
		gp.getMMap().setHeight(gp.getHeight());
		return false;
	}

	/**
	 * A map and a positive width and height are required; otherwise buffer sizes would be invalid.
	 */
	private boolean isValid()
	{
		if (gp.getMMap() == null) return false;
		if (gp.getWidth() <= 0 || gp.getHeight() <= 0) return false;
		return true;
	}

	/**
	 * Заканчивает кастомную рисовку
	 */
	public void escapeDraw()
	{
		// Clears the flag directly so systemPaint stops showing the frozen buffer; a running
		// background thread is not stopped.
		customPaintNow = false;
	}

	/**
	 * @return the customPaintNow
	 */
	public synchronized boolean isCustomPaintNow()
	{
		// Synchronised so that the background thread's writes are seen by the paint thread.
		return customPaintNow;
	}

	/**
	 * @param customPaintNow the customPaintNow to set
	 */
	public synchronized void setCustomPaintNow(boolean customPaintNow)
	{
		this.customPaintNow = customPaintNow;
	}

	private boolean isEditMode()
	{
		// Edit mode comes from global Graph state, not from the last mode passed to customPaint.
		return Graph.it().isInEdit();
	}

	public void setMeassureAdapter(MeasurementPlain measurementPlain)
	{
		// Also reset by customPaint and by the background thread through setTop and setLeft.
		this.measurementPlain = measurementPlain;
	}

	/**
	 * Измерение по окружности
	 */
	public void setCircleSelector(MeasurementByCircle measurementByCircle)
	{
		this.measurementByCircle = measurementByCircle;
	}

	/**
	 * Измерение по произвольной области
	 */
	public void setFreeAreaSelector(MeasurementByArea measurementByArea)
	{
		this.measurementByArea = measurementByArea;
	}

	/**
	 * Сплитовщик
	 */
	public void setSplitAreaSelector(MeasureObjectSplit splitAreaSelector)
	{
		this.splitAreaSelector = splitAreaSelector;
	}
}
