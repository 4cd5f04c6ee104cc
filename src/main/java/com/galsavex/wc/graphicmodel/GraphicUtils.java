/*
 * Assigns display numbers to the coordinates of GraphicObjects according to the object's
 * numeration mode: 1 numbers continuously across contours, 2 within a layer, 3 across the map, 4
 * restarts each contour. Modes 2 and 3 read and advance counters in basemap.numeration, and a
 * coordinate that equals an already numbered one nearby reuses its number and gets
 * setDrawNum(false). The object's calculated flag makes repeat calls return at once; point edits
 * in GraphicPrimitive clear it. getCoordList gives the order in which each contour is walked.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.coordinate.Coordinate;
import com.galsavex.wc.graphicmodel.renderer.paintsettings.CoordinateSettings;

import java.util.ArrayList;
import java.util.List;

public class GraphicUtils {

	public static void calculateCoordNums(MMap basemap, GraphicObject go,
			int startNum, boolean firstNum) {

		// Objects already numbered are left as they are; the flag is set only at the end.
		if (go.isCalculatedCoordsNum()) {
			return;
		}

		int n_num = go.getSettings(true).getNumeration(true);

		// Without a map, mode 1 is used, since modes 2 and 3 read counters from basemap.
		if (basemap == null) {
			n_num = 1;
		}

		int dir_num = go.getSettings(true).getNumerationDir(true);

		switch (n_num) {
			// сквозная нумерация по всем контурам объекта
			case 1: {

				// A negative startNum means start at 1.
				if (startNum < 0) {
					startNum = 1;
				}

				for (int i = 0; i < go.numContours(); i++) {

					GraphicPrimitive countour = go.getContour(i);
					List<Coordinate> coordinates = getCoordList(countour, dir_num);

					for (Coordinate coordinate : coordinates) {

						CoordinateSettings coord_settings = (CoordinateSettings) coordinate.getSettings(true);
						// A coordinate without settings is numbered; numeration 0 skips it without
						// using a number. Example from 1 with values 1, 0, 1: the numbers are 1,
						// none, 2.
						int draw_num = 1;

						if (coord_settings != null) {
							draw_num = coord_settings.getNumeration(true);
						}

						if (draw_num != 0) {
							coordinate.setCoordNum(startNum++);
						}
					}
				}
				break;
			}
			// нумерация в пределах слоя
			case 2: {

				// Continues the layer counter, except that the first object of a batch with a
				// non-negative startNum starts there.
				int currentNum = basemap.numeration.getLayerNumeration();
				if (firstNum && startNum > -1) {
					currentNum = startNum;
				}

				for (int i = 0; i < go.numContours(); i++) {
					
					GraphicPrimitive countour = go.getContour(i);
					List<Coordinate> coordinates = getCoordList(countour, dir_num);
					
					for (Coordinate coordinate : coordinates) {
						
						CoordinateSettings coord_settings = (CoordinateSettings) coordinate.getSettings(true);
						int draw_num = coord_settings.getNumeration(true);

						if (draw_num != 0) {
							
							// The search for a matching coordinate covers only the object's own
							// parent layer.
							ArrayList<ClientLayerValue> alLayers = new ArrayList<ClientLayerValue>(1); 
							alLayers.add((ClientLayerValue) go.getParent());
							
							int coordNum = getEqualCoord(basemap, coordinate, alLayers);
							
							// A match reuses that number, and the coordinate's own settings
							// (created when absent) get setDrawNum(false); the counter is not
							// advanced.
							if (coordNum > -1) {
								coordinate.setCoordNum(coordNum);
								coord_settings = (CoordinateSettings) coordinate.getSettings(false);
								if (coord_settings == null) {
									coord_settings = new CoordinateSettings();
									coordinate.setSettings(coord_settings);
								}
								coord_settings.setDrawNum(false);
								continue;
							}
							
							coordinate.setCoordNum(currentNum);
							// The counter is stored after each new number, so later objects
							// continue from it.
							basemap.numeration.setLayerNumeration(++currentNum);
						}
					}
				}
				break;
			}
			// нумерация в пределах карты
			case 3: {

				int currentNum = basemap.numeration.getMapNumeration();
				if (firstNum && startNum > -1) {
					currentNum = startNum;
				}
				
				for (int i = 0; i < go.numContours(); i++) {
					
					GraphicPrimitive countour = go.getContour(i);
					List<Coordinate> coordinates = getCoordList(countour, dir_num);
					
					for (Coordinate coordinate : coordinates) {
						
						CoordinateSettings coord_settings = (CoordinateSettings) coordinate.getSettings(true);
						int draw_num = coord_settings.getNumeration(true);

						if (draw_num != 0) {
							
							// Same as mode 2, but matches are searched in every map layer and the
							// map counter is used.
							int coordNum = getEqualCoord(basemap, coordinate, basemap.getLayers());
							
							if (coordNum > -1) {
								coordinate.setCoordNum(coordNum);
								coord_settings = (CoordinateSettings) coordinate.getSettings(false);
								if (coord_settings == null) {
									coord_settings = new CoordinateSettings();
									coordinate.setSettings(coord_settings);
								}
								coord_settings.setDrawNum(false);
								continue;
							}

							coordinate.setCoordNum(currentNum);
							basemap.numeration.setMapNumeration(++currentNum);
						}
					}
				}
				break;
			}
			// нумерация каждого контура заново
			case 4: {

				if (startNum < 0) {
					startNum = 1;
				}

				for (int i = 0; i < go.numContours(); i++) {

					GraphicPrimitive countour = go.getContour(i);
					// Each contour starts again at startNum: two contours of three numbered points
					// both get 1, 2, 3.
					int currentNum = startNum;
					List<Coordinate> coordinates = getCoordList(countour, dir_num);
					
					for (Coordinate coordinate : coordinates) {
						
						CoordinateSettings coord_settings = (CoordinateSettings) coordinate.getSettings(true);
						int draw_num = 1;
						
						if (coord_settings != null) {							
							draw_num = coord_settings.getNumeration(true);
						}
						
						if (draw_num != 0) {
							coordinate.setCoordNum(currentNum++);
						}
					}
				}
				break;
			}
		}
		go.setCalculatedCoordsNum(true);
	}
	
	/**
	 * dir 1 walks forward and dir 2 backward, with polygon holes walked opposite to their outer
	 * contour. Only a GPPolygon with at least 3 points is reversed; every other case returns the
	 * primitive's own list. Reversal keeps point 0 first: [p0,p1,p2,p3] becomes [p0,p3,p2,p1].
	 */
	public static List<Coordinate> getCoordList(GraphicPrimitive gfeat, int dir) {
		
		// 1 - прямое направление, 2 - обратное; дырки полигонов обходятся в противоположную сторону
		if ((dir == 1
				&& gfeat instanceof GPPolygon && ((GPPolygon) gfeat).isHole())
				|| (dir == 2 
				&& gfeat instanceof GPPolygon && !((GPPolygon) gfeat).isHole())) {
			
			if (gfeat.numPoints() < 3) {
				return gfeat.getPointsList();
			}
			List<Coordinate> res = new ArrayList<Coordinate>(gfeat.numPoints());
			for (int i = gfeat.numPoints() - 1; i > 0; i--) {
				res.add(gfeat.getPoint(i));
			}
			res.add(0, gfeat.getPoint(0));
			return res;
		}
		
		return gfeat.getPointsList();
	}

	public static void calculateCoordNums(MMap basemap, List<GraphicObject> objects,
			int startNum) {
		for (int i = 0; i < objects.size(); i++) {
			// Only the first object gets firstNum=true, so in modes 2 and 3 startNum overrides the
			// counter just once; in modes 1 and 4 each object starts from startNum.
			calculateCoordNums(basemap, objects.get(i), startNum,
					(i == 0) ? true : false);
		}
	}

	@SuppressWarnings("unchecked")
	public static int getEqualCoord(MMap basemap, Coordinate coord, List<ClientLayerValue> layers) {

	    // The search window is 1/scale on each side of the point; scale 0.5 gives pixelsize 2 and
	    // a 4 by 4 window.
	    double pixelsize = 1.0 / basemap.getScale();

	    double x0 = coord.getX() - pixelsize;
	    double x1 = coord.getX() + pixelsize;
	    double y0 = coord.getY() - pixelsize;
	    double y1 = coord.getY() + pixelsize;

	    BoundRect br = new BoundRect(x0, y0, x1, y1);

	    for (ClientLayerValue layer : layers) {
 	    	
	        List<?> flist = null;
	        
			// An exception while fetching a layer's objects is printed, and that layer is skipped.
			try {
				flist = layer.getGraphicObjects(br, true);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			
			if (flist != null) {
				for (GraphicObject go : (List<GraphicObject>) flist) {
					
					// Only objects already numbered can supply a number.
					if (!go.isCalculatedCoordsNum()) {
						continue;
					}
	                
	                for (int j = 0; j < go.numContours(); j++) {
	                	
	                    GraphicPrimitive gfeat = go.getContour(j);
	                    
	                    for (int k = 0; k < gfeat.numPoints(); k++) {
	                    	
	                        Coordinate tcoord = gfeat.getPoint(k);
	                        
	                        if (tcoord.equals(coord)) {
	                            // A match needs an equal coordinate and an equal numeration value;
	                            // the first match found wins.
	                            if (((CoordinateSettings)tcoord.getSettings(true)).getNumeration(true).equals(
	                                    ((CoordinateSettings)coord.getSettings(true)).getNumeration(true))) {
	                                return tcoord.getCoordNum();
	                            }
	                        }
	                    }
	                }
	            }
	        }
	    }
	    // -1 means no match, and the caller then assigns a new number.
	    return -1;
	}

}
