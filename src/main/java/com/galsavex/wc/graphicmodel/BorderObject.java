/*
 * Draws a white map frame of fixed thickness around a viewport, with black corner squares and the
 * edge labels of a 10 by 10 grid of sectors laid over borderBound. Each draw call first stores the
 * view size, centre, scale and visible map bounds in fields. The first call then builds the grid,
 * and later calls only recompute which sectors intersect the view, so later changes to borderBound
 * are never seen. Last, the corners are painted and then the sector ticks and labels, projecting
 * map X up the screen and map Y to the right.
 */
package com.galsavex.wc.graphicmodel;

import com.galsavex.wc.graphicmodel.coordinate.Coordinate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.Serializable;
import java.util.ArrayList;

public class BorderObject implements Serializable{
	

	/**
	 * One grid cell: its map bounds, the letter drawn on the top and bottom edges (hName), the
	 * digit drawn on the left and right edges (vName), and its row index x and column index y.
	 */
	private class Sector implements Serializable{
		/* Номер версии */
		static final long serialVersionUID = -5248539282969204203L;		
		
		private BoundRect br;
		private String hName;
		private String vName;
		private int x;
		private int y;
		Sector(BoundRect br, String hName, String vName, int x, int y){
			this.br = br;
			this.hName = hName;
			this.vName = vName;
			this.x = x;
			this.y = y;
		}		
	}
	private BoundRect viewBound;
	private BoundRect borderBound;		

	/** Список видимых секторов элемента вьюпорта */ 
	private ArrayList visibleSectors = new ArrayList();
	/**
	 * Row and column counts of the grid; vNames must hold at least numVSectors letters because
	 * column j takes vNames[j].
	 */
	private int numHSectors = 10;
	private int numVSectors = 10;
	private String[] vNames = 
		new String[] {"А","Б","В","Г","Д","Е","Ж","И","К","Л"};
	/** Ширина виртуального окна вьюпорта */
	private int width;
	/** Высота виртуального окна вьюпорта */
	private int height;	
	/** Ширина вьюпорта */
	private int visibleWidth; 		
	/** Высота вьюпорта */
	private int visibleHeight;
	/** Высота рамки */
	private int thickness;	
	/** Признак того, что сектора границы вычислены */
	private boolean borderInit;
	/** Текущее положение центра карты */
	private Coordinate center;
	/** Текущий масштаб */
	private double scale;
	/**
	 * Indexed [row][column]; null until the first draw call builds it.
	 */
	private Sector sector[][];
	
	public BorderObject(BoundRect borderBound, int thickness) {
		this.borderBound = borderBound;
		this.thickness = thickness;
	}

	public void draw(Graphics g, BoundRect viewBound, int viewWidth,
			int viewHeight, Coordinate center, double scale, boolean print) {
		
		this.width = viewWidth;
		this.height = viewHeight;
		this.center = center;
		this.scale = scale;
		// The drawable area excludes the frame on both sides; for example width 840 with thickness
		// 20 leaves 800.
		this.visibleWidth = this.width - 2 * this.thickness;
		this.visibleHeight = this.height - 2 * this.thickness;
		this.viewBound = viewBound;
		
		// The first call builds the grid and fills visibleSectors in the same pass; later calls
		// reuse the grid and only rebuild the visible list.
		if (!borderInit) {
			calculateSectors();
		} else {
			defineVisibleSectors();			
		}
		
		((Graphics2D)g).setStroke(new BasicStroke(0.2f));
		g.setFont(new Font("Serif", Font.PLAIN, 10));
		// Corners are painted before the ticks so that the white band fill does not cover the
		// ticks.
		drawCorners(g, print);
		drawSectors( g);
	}

	/**
	 * Рисует уголки (рамку) на элементе вида 
	 * @param g
	 * @param print - режим вывода на печать или нет 
	 */
	private void drawCorners(Graphics g, boolean print) {

		g.setPaintMode();
		//Закрашиваем рамку белым цветом
		g.setColor(Color.white);
		// The whole frame band is filled white first, hiding map content drawn beneath it, and
		// then the four corner squares of thickness size are filled black.
		g.fillRect(0, 0, this.width, this.thickness);
		g.fillRect(0,  this.height - this.thickness, this.width, this.thickness);
		g.fillRect(0, 0, this.thickness, this.height);
		g.fillRect(this.width - this.thickness , 0, this.thickness, this.height);
		
		//обводим уголки из черных квадратиков 
		g.setColor(Color.black);
		g.fillRect(0, 0, this.thickness, this.thickness);
		g.fillRect(this.width - this.thickness , 0, this.thickness, this.thickness);
		g.fillRect(	0, this.height - this.thickness, this.thickness, this.thickness);
		g.fillRect(this.width - this.thickness, this.height - this.thickness, 
				this.thickness, this.thickness);

		//окно вьюпорта на печать(без сдвига)
		if (!print) {
			// On screen the outer outline is drawn one pixel smaller so its right and bottom edges
			// fall inside the width and height; for printing the full size is used.
			g.drawRect(0, 0, this.width -1, this.height - 1);
		} else {
			g.drawRect(0, 0, this.width, this.height);
		}
		g.drawRect(this.thickness, this.thickness, this.width - 2 * this.thickness, 
				this.height - 2 * this.thickness);
	}

	/** Возвращает число секторов по i индексу */
	private int getHSectorsNum(){
		return 10;
	}
	
	/** Возвращает число секторов по j индексу */
	private int getVSectorsNum(){
		return 10;
	}	
	
	/** Вычисляет координаты секторов границы */
	private void calculateSectors() {
		this.sector = new Sector[this.numHSectors][this.numVSectors];
		double minBorderBound[] = this.borderBound.getMin();
		this.borderBound.getMax();
		double hSectorSize = this.borderBound.getWidth()/this.numHSectors;
		double vSectorSize = this.borderBound.getHeight()/this.numVSectors;
		// Cells are equal, each a tenth of borderBound in each direction. Rows are filled from i =
		// 9 down to 0 while the X start grows from the minimum, so row 9 holds the lowest X and
		// row 0 the highest, which puts row 0 at the top of the screen. Columns run from the
		// minimum Y upward; cells get letter vNames[j] and digit i as labels.
		double hNextSectorSize = minBorderBound[0];
		for (int i = this.numHSectors - 1; i >= 0; i--) {
			double vNextSectorSize = minBorderBound[1];
			for (int j = 0; j < this.numVSectors; j++) {				
				this.sector[i][j] = new Sector(new BoundRect(hNextSectorSize, vNextSectorSize,
						hNextSectorSize + hSectorSize,
					    vNextSectorSize +vSectorSize), this.vNames[j], "" + i, i, j);
				
				// Any exception from the intersection test, including a null viewBound, is printed
				// and that sector is left out of the visible list.
				try {
					if (this.viewBound.intersects(this.sector[i][j].br))
						this.visibleSectors.add(sector[i][j]);
				}catch(Exception e) {
					e.printStackTrace();										
				}
				vNextSectorSize += vSectorSize;				
			}
			hNextSectorSize += hSectorSize;
		}
		this.borderInit = true;
	}
	private void defineVisibleSectors() {
		// A new list replaces the old one so that sectors from the previous view do not remain.
		this.visibleSectors = new ArrayList();
		for (int i = this.numHSectors - 1; i >= 0; i--) {
			for (int j = 0; j < this.numVSectors; j++) {
				try {
					if (this.viewBound.intersects(this.sector[i][j].br))
						this.visibleSectors.add(this.sector[i][j]);
				}catch(Exception e) {
					e.printStackTrace();										
				}
			}
		}
	}	 

	/** Рисует сектора границы */
	private void drawSectors(Graphics g)  {
		// Starting from opposite extremes, the loop finds the smallest and largest visible row and
		// column; with no visible sectors nothing is drawn.
		int minHVisible = this.numHSectors;
		int minVVisible = this.numVSectors;
		int maxHVisible = 0;
		int maxVVisible = 0;
		//getting minimum and maximum visible indexes
		for (int i = 0; i < this.visibleSectors.size(); i++) {
			Sector s = (Sector)this.visibleSectors.get(i);			
			if (s.x < minHVisible) minHVisible = s.x;
			if (s.x > maxHVisible) maxHVisible = s.x;
			if (s.y < minVVisible) minVVisible = s.y;
			if (s.y > maxVVisible) maxVVisible = s.y;
		}		
		g.setPaintMode();			
		for (int i = 0; i < this.visibleSectors.size(); i++) {
			Sector s = (Sector)this.visibleSectors.get(i);
			
			//raspolozhen v verxnem ryadu
			if (s.x == minHVisible) { 
				// Top row: map Y becomes a screen column as thickness + visibleWidth/2 + (Y -
				// centre Y) * scale, clamped to the inner area. Example: thickness 20,
				// visibleWidth 800, centre Y 1000, scale 0.5 and a cell starting at 900 give 20 +
				// 400 - 50 = 370.
				int y1 = (int) (this.thickness + this.visibleWidth / 2 + 
					(s.br.getMin()[1] - this.center.getY()) * 
					this.scale);
				if (y1 < this.thickness)  
					y1 = this.thickness;
				int y2 = (int) (this.thickness + this.visibleWidth / 2 + 
						(s.br.getMax()[1] - this.center.getY()) * 
						this.scale);
				if (y2 > this.width-this.thickness)  
					y2 = this.width - this.thickness;
				g.drawLine(y1, 0, y1, this.thickness);
				g.drawLine(y2, 0, y2, this.thickness);
				// The letter is drawn only when the cell's visible span is wider than the text,
				// and it is centred between the two ticks.
				if ((y2 - y1) > 
					g.getFontMetrics().charsWidth(s.hName.toCharArray(), 0, s.hName.length()))
					g.drawString(s.hName , 
							(y1 + y2 - g.getFontMetrics().charsWidth(s.hName.toCharArray(), 0, s.hName.length())) /2,
							(this.thickness + g.getFontMetrics().getHeight() - 4) /2);
			}
			
			//raspolozhen v nizhnem ryadu
			if (s.x == maxHVisible) { 
				// The bottom row uses the same column projection with ticks in the bottom band;
				// when only one row is visible, both the top and the bottom are labelled.
				int y1 = (int) (this.thickness + this.visibleWidth / 2 + 
					(s.br.getMin()[1] - this.center.getY()) * 
					this.scale);
				if (y1 < this.thickness)  
					y1 = this.thickness;
				int y2 = (int) (this.thickness + this.visibleWidth / 2 + 
						(s.br.getMax()[1] - this.center.getY()) * 
						this.scale);
				if (y2 > this.width - this.thickness)  
					y2 = this.width - this.thickness;
				g.drawLine(y1, this.height - this.thickness, y1, this.height);
				g.drawLine(y2, this.height - this.thickness, y2, this.height);
				if ((y2 - y1) > 
					g.getFontMetrics().charsWidth(s.hName.toCharArray(), 0, s.hName.length()))
					g.drawString(s.hName , 
							(y1 + y2 - g.getFontMetrics().charsWidth(s.hName.toCharArray(), 0, s.hName.length())) /2,
							this.height - (this.thickness - g.getFontMetrics().getHeight() + 8)/2);
			}
			
			//	raspolozhen v levom ryadu
			if (s.y == minVVisible) { 
				// Left column: map X becomes a screen row as thickness + visibleHeight/2 - (X -
				// centre X) * scale, so higher X sits higher. The cell's lower X gives x1, which
				// is lower on screen and clamped to height - thickness, and its upper X gives x2,
				// which is clamped to thickness.
				int x1 = (int) (this.thickness + this.visibleHeight / 2 - 
					(s.br.getMin()[0] - this.center.getX()) * 
					this.scale);
				if (x1 > this.height - this.thickness)  
					x1 = this.height - this.thickness;
				int x2 = (int) (this.thickness + this.visibleHeight / 2 - 
						(s.br.getMax()[0] - this.center.getX()) * 
						this.scale);
				if (x2 < this.thickness)  
					x2 = this.thickness;
				g.drawLine(0, x2, this.thickness, x2);				
				g.drawLine(0, x1, this.thickness, x1);				

				// The digit is drawn only if the cell is taller than one text line, and it is
				// centred horizontally in the frame band.
				if ((x1 - x2) > g.getFontMetrics().getHeight() ) {
					int x = (this.thickness - 
							g.getFontMetrics().charsWidth(s.vName.toCharArray(), 0, s.vName.length())) /2;
					int y = (x2 + x1 + g.getFontMetrics().getHeight()) /2;
					g.drawString(s.vName , x, y);
				}
			}
			
			//	raspolozhen v pravom ryadu
			if (s.y == maxVVisible) { 
				
				// Mirrors the left column, shifted into the right frame band.
				int x1 = (int) (this.thickness + this.visibleHeight / 2 - 
					(s.br.getMin()[0] - this.center.getX()) * 
					this.scale);
				if (x1 > this.height - this.thickness)
					x1 = this.height - this.thickness;
				int x2 = (int) (this.thickness + this.visibleHeight / 2 - 
						(s.br.getMax()[0] - this.center.getX()) * 
						this.scale);
				if (x2 < this.thickness)  
					x2 = this.thickness;
				g.drawLine(this.width - this.thickness, x2, this.width, x2);			
				g.drawLine(this.width - this.thickness, x1, this.width, x1);
				if ((x1 - x2) > g.getFontMetrics ().getHeight() ) {
					int x =	(this.width - this.thickness) + 
						(this.thickness - 
							g.getFontMetrics().charsWidth(s.vName.toCharArray(), 0, s.vName.length())) /2;
					int y = (x2 + x1 + g.getFontMetrics().getHeight()) /2;
					g.drawString(s.vName , x, y); 
				}
			}
		}		
	}

	public void setWidth(int width) {
		this.width = width;
		// Keeps the drawable width in step; draw recomputes both values anyway.
		this.visibleWidth = this.width - 2 * this.thickness;
	}

	public void setHeight(int height) {
		this.height = height;
		this.visibleHeight = this.height - 2 * this.thickness;
	}

	public void setThickness(int thickness) {
		// Does not refresh visibleWidth or visibleHeight; the next draw, setWidth or setHeight
		// call does.
		this.thickness = thickness;
	}

	public int getThickness() {
		return this.thickness;
	}
}
