/*
 * Builds the Swing actions for the raster-binding dialog and listens for model property changes to
 * keep the current graphic object's contour, its selection and the delete button in step with the
 * raster points. Each getter creates its action on first call, caches it in a field and passes its
 * name, description and icon path to WCSwingUtils.setupAction; later calls return the same
 * instance. All actions share the dialog, panel, model and controller given to the constructor,
 * and save and load share one file chooser. The three warp actions set rasterController.warpType
 * and make themselves the default of the PopupButton behind the warp-type action, so that action
 * must be built and placed on its button first.
 */
package com.galsavex.wc.graphic2.manager.rastering;

import com.galsavex.wc.graphic2.manager.actions.GraphEvent;
import com.galsavex.wc.graphic2.manager.actions.GraphPressedAction;
import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.GraphicPrimitive;
import com.galsavex.wc.graphicmodel.coordinate.AdvancedCoordinate;
import com.galsavex.wc.graphicmodel.coordinate.CoordinateFactory;
import com.galsavex.wc.swing.WCSwingUtils;
import com.galsavex.wc.swing.action.PopupAction;
import com.galsavex.wc.swing.component.PopupButton;
import com.galsavex.wc.util.Math2;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;

/**
 * Все экшены для окна привязки растра.
 * 
 */

class RasteringActions implements PropertyChangeListener {
	/**
	 * Owner window for every dialog and file chooser shown here, and the component passed to
	 * setupAction for several actions.
	 */
	private final RasterDialog	rasterDialog;

	private final RasterPanel		rasterPanel;
	/**
	 * Holds the raster points that save, load, grid building and delete read and change; the two
	 * mode actions also hand its property change support to GraphPressedAction.
	 */
	private final RasterModel		rasterModel;
	/**
	 * Carries the mutable warpType and isToWatchMove flags that the actions write directly, and
	 * performs point creation, deletion and selection.
	 */
	private final RasterController	rasterController;

	/**
	 * Created lazily by whichever of save or load runs first, then reused, so both dialogs open in
	 * the last directory used.
	 */
	private JFileChooser			fc;

	private AbstractAction			deleteAction;
	private AbstractAction			zoomInAction;
	private AbstractAction			zoomOutAction;
	private AbstractAction			zoomToOriginal;
	private AbstractAction			zoomAllAction;
	private AbstractAction			arrowUpAction;
	private AbstractAction			arrowLeftAction;
	private AbstractAction			arrowDownAction;
	private AbstractAction			arrowRightAction;

	private AbstractAction			watchMoveAction;
	private AbstractAction			gridAction;

	private AbstractAction			polynomWarpAction;
	private AbstractAction			perspectiveWarpAction;
	private AbstractAction			gridWarpAction;

	private AbstractAction			saveCoordsAction;
	private AbstractAction			loadCoordsAction;

	/**
	 * The two GraphPressedAction fields share the model's property change support; they differ
	 * only in the raster mode value they set.
	 */
	private GraphPressedAction		mainModeAction;
	private GraphPressedAction		cutRasterAction;
	/**
	 * Its view is cast to PopupButton by each warp action, so it must exist and have a view before
	 * any warp action fires.
	 */
	private PopupAction				warpTypeAction;

	RasteringActions(RasterDialog rasterDialog, RasterPanel rasterPanel, RasterModel rasterModel,
			RasterController rasterController) {
		this.rasterDialog = rasterDialog;
		this.rasterPanel = rasterPanel;
		this.rasterModel = rasterModel;
		this.rasterController = rasterController;
	}

	public AbstractAction getWarpTypeAction() {
		if (warpTypeAction == null) {
			warpTypeAction = new PopupAction() {
				// Does nothing on its own; choosing one of the warp actions only changes which
				// action the popup button shows as its default.
				public void actionPerformed(ActionEvent evt) {
					// DUMMY
				}
			};
			WCSwingUtils.setupAction(warpTypeAction, "", "", null, rasterDialog, null, false);
		}
		return warpTypeAction;
	}

	AbstractAction getPolynomWarpAction() {
		if (polynomWarpAction == null) {
			polynomWarpAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					((PopupButton) warpTypeAction.getView()).setDefaultAction(polynomWarpAction);
					// warpType 2 is the value the grid action sets after laying out crosses;
					// leaving grid mode deletes every point and hides the grid, because those
					// points were all generated from the grid.
					if (rasterController.warpType == 2) {
						// Удаляем все точки
						while (rasterModel.getRasterPoints().size() > 0) {
							// Deletes through the controller, always taking index 0, until the
							// list is empty; this assumes each call removes that point from the
							// model's list.
							rasterController.deleteRasterPoint(rasterModel.getRasterPoints().get(0));
						}
						rasterPanel.getGridLayer().grid.setVisible(false);
					}
					rasterController.warpType = 0;
				}
			};
			WCSwingUtils.setupAction(polynomWarpAction, "Уравнивание",
					"Полиномиальное уравнивание", "/pictures/warp_poly.gif", null, null, false);
		}
		return polynomWarpAction;
	}

	AbstractAction getPerspectiveWarpAction() {
		if (perspectiveWarpAction == null) {
			perspectiveWarpAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					((PopupButton) warpTypeAction.getView()).setDefaultAction(perspectiveWarpAction);
					if (rasterController.warpType == 2) {
						// Удаляем все точки
						while (rasterModel.getRasterPoints().size() > 0) {
							rasterController.deleteRasterPoint(rasterModel.getRasterPoints().get(0));
						}
						rasterPanel.getGridLayer().grid.setVisible(false);
					}
					rasterController.warpType = 1;
				}
			};
			WCSwingUtils.setupAction(perspectiveWarpAction, "Преобразование",
					"'Перспективное' преобразование", "/pictures/warp_persp.gif", null, null, false);
		}
		return perspectiveWarpAction;
	}

	AbstractAction getGridWarpAction() {
		if (gridWarpAction == null) {
			gridWarpAction = new AbstractAction() {
				// Remembers the last accepted horizontal count; it is the fallback when an answer
				// cannot be parsed, for example when the dialog is cancelled and parseInt gets
				// null.
				private int										initStep			= 0;

				public void actionPerformed(ActionEvent e) {

					GridLayer gridLayer = rasterPanel.getGridLayer();

					// Two reference points are needed because the first two define both the grid
					// step and its rotation.
					if (rasterModel.getRasterPoints().size() > 1) {
						// Если уже имеется как минимум два реперных точки, можно
						// создавать сетку
						String reply = null;
						String reply1 = null;
						reply = JOptionPane
								.showInputDialog(
										rasterDialog,
										"Количество крестов между указанными точками по горизонтали?",
										"Создание сетки", JOptionPane.QUESTION_MESSAGE);

						reply1 = JOptionPane.showInputDialog(
								rasterDialog,
								"Количество крестов по вертикали?",
								"Создание сетки",
								JOptionPane.QUESTION_MESSAGE);

						int numCellsX = initStep, numCellsY = initStep;

						try {
							numCellsX = Integer.parseInt(reply);
						} catch (Exception evt) {
						}
						try {
							numCellsY = Integer.parseInt(reply1);
						} catch (Exception evt) {
						}

						// An unparsable or zero vertical answer copies the horizontal count:
						// answers "3" and "" with initStep 0 give 3 by 3.
						if (numCellsY == 0) numCellsY = numCellsX;

						// A negative count in either direction skips building; zero is accepted
						// and gives a grid with a single cell between the two points.
						if (numCellsX > -1 && numCellsY > -1) {

							initStep = numCellsX;

							RasterPoint point1 = rasterModel.getRasterPoints().get(0);
							RasterPoint point2 = rasterModel.getRasterPoints().get(1);
							// Для дальнейших построений используем шаг
							// между двумя первыми указанными точками
							double dist = Point.distance(point1.getX(), point1.getY(),
									point2.getX(), point2.getY());

							// The first two points are taken as endpoints with numCellsX crosses
							// between them: points 300 pixels apart with 2 crosses give step 300 /
							// 3 = 100.
							gridLayer.grid.setStep(dist / (numCellsX + 1));

							// А так же угол их наклона
							double angle = Math2.getAngle(point1.getX(), point1.getY(),
									point2.getX(), point2.getY());
							gridLayer.grid.setAngle(angle);

							// Для корректной грисовки надо знать смещение
							// центра сетки
							AffineTransform t = AffineTransform.getRotateInstance(-angle);
							// Rotating point1 by minus the grid angle expresses it in grid-aligned
							// axes; the remainder by step is the grid's offset, e.g. point1 at
							// (250, 0) with angle 0 and step 100 gives deltaX 50.
							Point2D.Double p = new Point2D.Double(0, 0);
							t.transform(new Point2D.Double(point1.getX(), point1.getY()), p);
							gridLayer.grid.setDeltaX(p.getX() % gridLayer.grid.getStep());
							gridLayer.grid.setDeltaY(p.getY() % gridLayer.grid.getStep());

							// Passes cell counts rather than cross counts, so 2 horizontal and 1
							// vertical crosses become 3 by 2 cells.
							addGridCrosses(point1, point2, numCellsX + 1, numCellsY + 1);
							// Set only after the crosses exist, so the other warp actions see grid
							// mode and delete the generated points.
							rasterController.warpType = 2;
							((PopupButton) warpTypeAction.getView()).setDefaultAction(gridWarpAction);

							gridLayer.grid.setVisible(true);
						}
					} else {
						JOptionPane
								.showMessageDialog(
										rasterDialog,
										"Для создания сетки необходимо минимум 2 креста.",
										"Создание сетки",
										JOptionPane.WARNING_MESSAGE);
						gridLayer.grid.setVisible(false);
					}
					rasterPanel.repaint();
				}

				// Replaces all raster points with a lattice of (numCellsX + 1) by (numCellsY + 1)
				// crosses anchored at point1 and rotated to the direction of point1 to point2;
				// reads both points before deleting them, which is why the loop below comes after
				// every value it needs.
				private void addGridCrosses(RasterPoint point1, RasterPoint point2,
						int numCellsX, int numCellsY) {
					double distX;
					double distY;

					double angle = Math2.getAngle(point1.getX(), point1.getY(), point2.getX(),
							point2.getY());

					distX = Point.distance(point1.getX(), point1.getY(), point2.getX(), point2
							.getY())
							/ numCellsX;
					// Cells are square on the raster, using the horizontal pixel step for both
					// axes.
					distY = distX;

					// Stores the grid origin, counts and pixel spacing rounded to whole pixels in
					// the model.
					rasterModel.setGridStartX((int) Math.rint(point1.getX()));
					rasterModel.setGridStartY((int) Math.rint(point1.getY()));
					rasterModel.setGridNumCellsX(numCellsX);
					rasterModel.setGridNumCellsY(numCellsY);
					rasterModel.setGridDist((int) Math.rint(distX));

					double realDistX;
					double realDistY;
					// The same spacing in real coordinates: the distance between the two points'
					// coordinates divided by the cell count, used for both directions.
					realDistX = realDistY = Point.distance(point1.getCoord().getX(), point1
							.getCoord().getY(), point2.getCoord().getX(), point2.getCoord().getY())
							/ numCellsX;

					// Rotates about point1, so grid positions are laid out axis-aligned from
					// point1 and then turned to the angle of the reference line.
					AffineTransform t = AffineTransform.getRotateInstance(angle, point1.getX(),
							point1.getY());

					// Must run after point1 and point2 have been read, since they are among the
					// deleted points and their values are still used in the loop.
					while (rasterModel.getRasterPoints().size() > 0) {
						rasterController.deleteRasterPoint(rasterModel.getRasterPoints().get(0));
					}

					// Example with 3 by 2 cells: i runs 0 to 2 and j 0 to 3, creating 12 points.
					for (int i = 0; i <= numCellsY; i++) {
						for (int j = 0; j <= numCellsX; j++) {

							// Real coordinates step by row and column: the row index i is
							// subtracted from X and the column index j is added to Y.
							AdvancedCoordinate coord = CoordinateFactory.newAdvancedCoordinate(
									point1.getCoord().getX() - (i * realDistY), (point1.getCoord()
											.getY() + (j * realDistX)));
							Point2D.Double p = new Point2D.Double(0, 0);
							t.transform(new Point2D.Double(point1.getX() + (j * distX), point1
									.getY()
									+ (i * distY)), p);

							rasterController.createRasterPoint((int) Math.rint(p.getX()),
									(int) Math.rint(p.getY()), coord);
						}
					}

				}
			};

			WCSwingUtils.setupAction(gridWarpAction, "Корректировка",
					"Корректировка по сетке", "/pictures/warp_grid.gif", null, null, false);
		}
		return gridWarpAction;
	}

	/**
	 * Главный режим привязки растра.
	 */
	GraphPressedAction getMainModeAction() {
		if (mainModeAction == null) {
			mainModeAction = new GraphPressedAction(rasterModel.getPropertyChangeSupport()) {
				public void change(GraphEvent ev) {
					// DUMMY
				}

				public void action(ActionEvent ev) {
					// Sets raster mode 1 on the model; the cut action below sets mode 2.
					rasterModel.setRasterMode(1);
				}
			};

			WCSwingUtils.setupAction(mainModeAction, "Режим привязки",
					"Режим привязки работы с растрами", "/pictures/raster_mode.gif",
					rasterDialog, null, false);
		}
		return mainModeAction;
	}

	AbstractAction getArrowLeftAction() {
		if (arrowLeftAction == null) {
			arrowLeftAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Only prints the action name.
					System.out.print("arrowLeftAction");
				}
			};
			WCSwingUtils.setupAction(arrowLeftAction, "Вверх", "Передвинуть вверх", null,
					null, null, false);
		}
		return arrowLeftAction;
	}

	/**
	 * Сохранение точек в текстовый файл: координаты X, Y и положение на растре.
	 */
	AbstractAction getSaveCoordsAction() {
		if (saveCoordsAction == null) {
			saveCoordsAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {

					if (fc == null) {
						fc = new JFileChooser();
					}
					int returnVal = fc.showSaveDialog(rasterDialog);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						try {
							FileOutputStream fout = new FileOutputStream(fc.getSelectedFile());
							// Writes with the platform default encoding; the writer is closed only
							// on success, and any exception goes to Graph.it().showError.
							OutputStreamWriter OutFile = new OutputStreamWriter(fout);
							Iterator<RasterPoint> it = rasterModel.getRasterPoints().iterator();

							while (it.hasNext()) {
								RasterPoint point = it.next();
								// One line per point: coordinate X, coordinate Y, raster x, raster
								// y, tab-separated and ended with CRLF, the order the load action
								// reads back.
								OutFile.write(point.getCoord().getX() + "\t"
										+ point.getCoord().getY() + "\t" + point.x + "\t"
										+ point.getY() + "\r\n");
							}
							OutFile.close();
						} catch (Exception ex) {
							Graph.it().showError(ex);
						}
					}
				}
			};
			WCSwingUtils.setupAction(saveCoordsAction, "Сохранить координаты",
					"Сохранить координаты", "/pictures/save1.gif", null, null, false);
		}
		return saveCoordsAction;
	}

	AbstractAction getLoadCoordsAction() {
		if (loadCoordsAction == null) {
			loadCoordsAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {

					if (fc == null) {
						fc = new JFileChooser();
					}
					int returnVal = fc.showOpenDialog(rasterDialog);

					if (returnVal == JFileChooser.APPROVE_OPTION) {
						try {
							FileInputStream fin = new FileInputStream(fc.getSelectedFile());
							// Sizes the buffer from available() and reads once, so the whole file
							// is expected to arrive in that single read.
							byte[] buf = new byte[fin.available()];
							fin.read(buf);
							// Splits on any run of whitespace, so tabs and CRLF line ends from the
							// save format both separate tokens.
							String[] tokens = new String(buf).split("\\s+");

							// Reads groups of four tokens in save order; an incomplete last group
							// throws ArrayIndexOutOfBoundsException, which is shown as an error
							// after the earlier points have already been created.
							for (int i = 0; i < tokens.length; i += 4) {
								// Raster positions are rounded to whole pixels: 12.6 becomes 13.
								int x = (int) Math.rint(Double.parseDouble(tokens[i + 2]));
								int y = (int) Math.rint(Double.parseDouble(tokens[i + 3]));
								double coordX = Double.parseDouble(tokens[i]);
								double coordY = Double.parseDouble(tokens[i + 1]);
								AdvancedCoordinate coord = CoordinateFactory
										.newAdvancedCoordinate(coordX, coordY);
								// Creates points through the model, unlike the grid action, which
								// uses the controller.
								rasterModel.createRasterPoint(x, y, coord);
							}
							fin.close();
						} catch (Exception ex) {
							Graph.it().showError(ex);
						}

					}
				}
			};
			WCSwingUtils.setupAction(loadCoordsAction, "Загрузить координаты",
					"Загрузить координаты", "/pictures/open_1.gif", null, null, false);
		}
		return loadCoordsAction;
	}

	GraphPressedAction getCutRasterAction() {
		if (cutRasterAction == null) {
			cutRasterAction = new GraphPressedAction(rasterModel.getPropertyChangeSupport()) {
				public void change(GraphEvent ev) {
					// DUMMY
				}

				public void action(ActionEvent ev) {
					rasterModel.setRasterMode(2);
				}
			};

			WCSwingUtils.setupAction(cutRasterAction, "Режим обрезки",
					"Режим обрезки растра", "/pictures/cut_raster_mode.gif", rasterDialog,
					null, false);
		}
		return cutRasterAction;
	}

	AbstractAction getDeleteAction() {
		if (deleteAction == null) {
			deleteAction = new AbstractAction() {
				public void actionPerformed(final ActionEvent e) {
					// The action is normally disabled when nothing is selected (see
					// propertyChange), so this branch only logs a warning.
					if (rasterModel.getSelectedRasterPoint() != null) {
						int answer = JOptionPane.showConfirmDialog(JOptionPane
								.getFrameForComponent(rasterPanel), "Удалить точку?", "Внимание",
								JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if (JOptionPane.YES_OPTION == answer) try {

							RasterPoint selectPoint = rasterModel.getSelectedRasterPoint();
							GraphicObject cgo = Graph.it().getCPane().getCurGraphObj();
							// Removes the point's coordinate from the selected contour of the
							// current graphic object by its index, before the raster point itself
							// is deleted from the model.
							RasterContour contour = (RasterContour) cgo.getGOState()
									.getSelectedContour();
							contour.delPoint(contour.getPointIndex(selectPoint.getCoord()));
							// Reads the selection again, so it deletes whatever the model has
							// selected at this moment.
							rasterModel.deleteRasterPoint(rasterModel.getSelectedRasterPoint());
							// Recalculates the dialog's error figures after the point set changed,
							// then redraws the pane.
							rasterDialog.calcError();
							Graph.it().getCPane().draw(3);

						} catch (Exception eex) {
							Graph.it().errorMe(eex, "3237198a3ae00dda", null);
						}

					} else {
						System.err
								.println("Warning: 9873643: unneeded call to DeleteRasterPointAction.actionPerformed");
					}
				}
			};
			WCSwingUtils.setupAction(deleteAction, "Удалить", "Удалить точку",
					"/pictures/delete_1.gif", rasterDialog, null, true);
		}
		return deleteAction;
	}

	AbstractAction getZoomInAction() {
		if (zoomInAction == null) {
			zoomInAction = new AbstractAction() {
				public void actionPerformed(ActionEvent ev) {
					if (ev != null) {
						// Doubles the scale only for a real event; a call with null just reapplies
						// the current scale and refreshes the label.
						rasterPanel.setScaleCoeff(rasterPanel.getScaleCoeff() * 2);
						// Caps the scale below one million percent: 640000 doubles to 1280000 and
						// is set to 999999.
						if (rasterPanel.getScaleCoeff() >= 1000000) {
							rasterPanel.setScaleCoeff(999999);
						}
					}
					rasterPanel.zoom();
					rasterPanel.getLblZoom().setText(rasterPanel.getScaleCoeff() + "%");
				}
			};
			WCSwingUtils.setupAction(zoomInAction, "Увеличить", "Увеличить масштаб",
					"/pictures/zoom_in.gif", rasterDialog, null, true);
		}
		return zoomInAction;
	}

	AbstractAction getZoomOutAction() {
		if (zoomOutAction == null) {
			zoomOutAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					if (e != null) {
						// Halves the scale with a lower bound of 3: a scale of 4 halves to 2 and
						// is raised to 3.
						rasterPanel.setScaleCoeff(rasterPanel.getScaleCoeff() / 2);
						if (rasterPanel.getScaleCoeff() < 3) {
							rasterPanel.setScaleCoeff(3);
						}
					}
					rasterPanel.zoom();
					rasterPanel.getLblZoom().setText(rasterPanel.getScaleCoeff() + "%");
				}
			};
			WCSwingUtils.setupAction(zoomOutAction, "Уменьшить", "Уменьшить масштаб",
					"/pictures/zoom_out.gif", rasterDialog, null, true);
		}
		return zoomOutAction;
	}

	AbstractAction getZoomToOriginalAction() {
		if (zoomToOriginal == null) {
			zoomToOriginal = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Always resets the scale to 110 regardless of the current value.
					rasterPanel.setScaleCoeff(110);
					rasterPanel.zoom();
					rasterPanel.getLblZoom().setText(rasterPanel.getScaleCoeff() + "%");
				}
			};
			WCSwingUtils.setupAction(zoomToOriginal, "Размер оригинала",
					"Вернуть к соотношению оригинального размера", "/pictures/zoom_to_original.gif",
					rasterDialog, null, false);
		}
		return zoomToOriginal;
	}

	AbstractAction getZoomAllAction() {
		if (zoomAllAction == null) {
			zoomAllAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {

					// Percent scale at which the raster fits the viewport on each axis: a 800 by
					// 600 viewport and a 1600 by 1200 raster give 50 and 50.
					int factorWidth = (int) ((rasterPanel.getViewportSize().getWidth() / rasterModel
							.getRaster().getWidth()) * 100);
					int factorHeight = (int) ((rasterPanel.getViewportSize().getHeight() / rasterModel
							.getRaster().getHeight()) * 100);

					// Takes the smaller factor so the whole raster fits in both directions.
					rasterPanel.setScaleCoeff(Math.min(factorWidth, factorHeight));
					rasterPanel.zoom();
					rasterPanel.getLblZoom().setText(rasterPanel.getScaleCoeff() + "%");
				}
			};
			WCSwingUtils.setupAction(zoomAllAction, "Всё в окно", "Всё в окно",
					"/pictures/zoom_all.gif", rasterDialog, null, false);
		}
		return zoomAllAction;
	}

	AbstractAction getWatchMoveAction() {
		if (watchMoveAction == null) {
			watchMoveAction = new AbstractAction() {
				public void actionPerformed(ActionEvent e) {
					// Reads the toggle state from the component stored under the "button" key, so
					// that button must be a JToggleButton set into the action before the first
					// click.
					rasterController.isToWatchMove = ((JToggleButton) getValue("button"))
							.isSelected();
				}
			};
			WCSwingUtils.setupAction(watchMoveAction, "Режим слежения",
					"Режим слежения", "/pictures/copy_record.gif", rasterDialog, null, false);
		}
		return watchMoveAction;
	}

	/**
	 * Dispatches on four property names: coordinate selection, point selection, a new list of
	 * points for the mode, and point selection reported under "noprop".
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names are compared with ==, so events must use these exact string literals for
		// a branch to match.
		if (evt.getPropertyName() == "select_coord") {
			if ((Boolean) evt.getNewValue()) {
				ArrayList<RasterPoint> rasterPoints = rasterModel.getRasterPoints();
				for (int i = 0; i < rasterPoints.size(); i++) {
					// The old value carries the selected coordinate, matched by identity against
					// each point's coordinate; the first match is selected and the search stops.
					if (rasterPoints.get(i).getCoord() == evt.getOldValue()) {
						rasterController.selectRasterPoint(rasterPoints.get(i), false);
						break;
					}
				}
			} else {
				rasterController.selectRasterPoint(null, false);
			}
		} else if (evt.getPropertyName() == "select_point") {
			// Enables delete when the event's old value, the selected point, is not null.
			getDeleteAction().setEnabled(evt.getOldValue() != null);
		} else if (evt.getPropertyName() == "change_rmode") {
			// The new value must be the complete list of raster points; the selected contour is
			// cleared and refilled from their coordinates in list order.
			ArrayList<RasterPoint> newRasterPoints = (ArrayList<RasterPoint>) evt.getNewValue();

			GraphicObject cgo = Graph.it().getCPane().getCurGraphObj();
			RasterContour contour = (RasterContour) cgo.getGOState().getSelectedContour();

			contour.clearPoints();
			for (int i = 0; i < newRasterPoints.size(); i++) {
				contour.addPoint(newRasterPoints.get(i).getCoord());
			}
			// Bounds are recalculated after refilling, and the point selection is cleared because
			// the old point may no longer belong to the contour.
			cgo.recalculateBound();
			cgo.getGOState().setSelectedPoint(null);

			Graph.it().getCPane().draw(3);

		} else	if (evt.getPropertyName() == "noprop") {
			// Here the old value carries the selected raster point, or null when the selection was
			// cleared.
			RasterPoint selectRasterPoint = (RasterPoint) evt.getOldValue();
			getDeleteAction().setEnabled(selectRasterPoint != null);

			if (selectRasterPoint == null) {
				GraphicObject cgo = Graph.it().getCPane().getCurGraphObj();
				RasterContour tmpc = null;

				// Scans all contours of the current object; the selected contour is cleared only
				// if at least one RasterContour is present.
				for (Iterator it = cgo.getContours(); it.hasNext();) {
					GraphicPrimitive obj;
					if ((obj = (GraphicPrimitive) it.next()) instanceof RasterContour) {
						tmpc = (RasterContour) obj;
					}
				}

				if (tmpc != null) {
					cgo.getGOState().setSelectedContour(null);
				}
			} else {
				// Walks from the coordinate up to its contour and that contour's graphic object,
				// so the coordinate must belong to a RasterContour inside a GraphicObject.
				GraphicObject cgo = (GraphicObject) selectRasterPoint.getCoord().getParent()
						.getParent();
				RasterContour cnt = (RasterContour) selectRasterPoint.getCoord().getParent();

				// Selects the contour only when none is selected, leaving an existing choice in
				// place.
				if (cgo.getGOState().getSelectedContour() == null) {
					cgo.getGOState().setSelectedContour(cnt);
				}
				// Updates the selected point only when it differs from the raster point's
				// coordinate, avoiding a redundant set.
				if (cgo.getGOState().getSelectedPoint() == null
						|| cgo.getGOState().getSelectedPoint() != selectRasterPoint.getCoord()) {
					cgo.getGOState().setSelectedPoint(selectRasterPoint.getCoord());
				}
			}
		}
	}
}
