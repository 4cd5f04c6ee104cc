/*
 * Gives file-based graphic access through a single GraphicDAO, either passed in or created lazily
 * as a StandaloneGraphicDAO by the ensure methods. Access is always granted, and there is no
 * target coordinate system and no spatial restriction. The image methods return null or an empty
 * array, and no map DAO can be created. closeRead and close wrap any failure into a
 * GraphicException, log it and rethrow it. close also drops the DAO, so a later call starts over
 * with a new one.
 */
package com.galsavex.wc.kernel.graphic;

import com.galsavex.wc.graphicdao.FeatureGraphicDAO;
import com.galsavex.wc.graphicdao.GraphicDAO;
import com.galsavex.wc.graphicdao.MapGraphicDAO;
import com.galsavex.wc.graphicdao.StandaloneGraphicDAO;
import com.galsavex.wc.graphicmodel.GraphicErrors;
import com.galsavex.wc.graphicmodel.GraphicException;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.graphicmodel.ImageInterface;
import com.galsavex.wc.jdbc.importexport.mapinfodif.MapInfoMifFileGraphicDAO;
import com.galsavex.wc.kernel.bankparams.BankParamsInterface;
import com.galsavex.wc.kernel.semgraph.SemGraphInterface;
import com.galsavex.wc.spatial_referencing.SC_CoordinateReferenceSystem.SC_CrsId;
import com.galsavex.wc.util.Log;

import java.rmi.Remote;
import java.util.logging.Level;

/**
 * Обеспечивает платформонезависимый доступ к графическому файлу.
 * Может использоваться на автономном клиенте или для работы в режиме сервера.
 */
public class StandaloneGraphicSource extends AbstractGraphicSource {

	/** Дескриптор открытого для обработки графического файла. */
	private GraphicDAO dao;

	public StandaloneGraphicSource() {
		super(false);
	}

	public StandaloneGraphicSource(GraphicDAO dao) {
		super(false);
		this.dao = dao;
	}

	/**
	 * The ensure call comes first so the cast has an object; a DAO given to the constructor must
	 * then be a StandaloneGraphicDAO, or the cast fails.
	 */
	public void setBankPath(String bankPath) throws GraphicException {
		ensureFeatureDaoCreated();
		((StandaloneGraphicDAO)dao).setBankPath(bankPath);
	}
	
	/**
	 * Same order as setBankPath: create the DAO if absent, then cast it to StandaloneGraphicDAO.
	 */
	public void setScale(double scale) throws GraphicException {
		ensureFeatureDaoCreated();
		((StandaloneGraphicDAO)dao).setScale(scale);
	}

	@Override
	protected SC_CrsId getCrsToId() {
		return null; // один файл работает в одной СК
	}

	public boolean hasAccess(int rights) {
		return true; // единственный пользователь
	}

	@Override
	protected GraphicObject getSpatialRestriction() {
		return null;	// нет ограничений - у нас все свое
	}

	public String getImageFilePath() throws GraphicException {
		return null;
	}

	/**
	 * Returns a zero-length array, so no width or height is available from this source.
	 */
	public int[] getImageSize(String imageFilePath, String fields) throws GraphicException {
		return new int[0];
	}

	public ImageInterface getImageInterface(String imageFilePath, String fields) throws GraphicException {
		return null;
	}

	public ImageInterface getImageInterface(String imageFilePath, String fields, double x0, double y0, double x1, double y1, double x2, double y2) throws GraphicException {
		return null;
	}

	public Remote getImageInputStream(String imageFilePath, String fields) throws GraphicException {
		return null;
	}

	@Override
	protected SemGraphInterface getSemGraph() throws GraphicException {
		return null;	// хранилище наполняется при открытии и закрывается при закрытии файла ГБД
	}

	@Override
	protected BankParamsInterface getBankParams() throws GraphicException {
		return null;	// хранилище наполняется при открытии и закрывается при закрытии файла ГБД
	}

	/**
	 * Lazily creates the default DAO; an injected DAO must implement FeatureGraphicDAO for the
	 * cast to succeed.
	 */
	@Override
	protected FeatureGraphicDAO ensureFeatureDaoCreated() throws GraphicException {
		if (dao == null)
			dao = new StandaloneGraphicDAO();
		return (FeatureGraphicDAO) dao;
	}

	/**
	 * A map DAO is never available here, so every call fails with DAO_INIT_ERROR.
	 */
	@Override
	protected MapGraphicDAO ensureWmsDaoCreated() throws GraphicException {
		throw new GraphicException(GraphicErrors.DAO_INIT_ERROR);
	}

	/**
	 * Shares the lazy creation with ensureFeatureDaoCreated, so whichever runs first decides the
	 * single DAO instance both return.
	 */
	@Override
	protected GraphicDAO ensureDaoCreated() throws GraphicException {
		if (dao == null)
			dao = new StandaloneGraphicDAO();
		return dao;
	}

	/**
	 * Only a MIF-file DAO accepts a target coordinate system; with any other DAO, or with none
	 * yet, the call has no effect.
	 */
	public void setCrsToId(SC_CrsId epsgId) {
		if (dao instanceof MapInfoMifFileGraphicDAO)
			((MapInfoMifFileGraphicDAO) dao).setCrsToId(epsgId);
	}

	/**
	 * With no DAO, nothing is closed and no error is raised; otherwise the DAO is cast to
	 * FeatureGraphicDAO.
	 */
	public void closeRead() throws GraphicException {
		if (dao != null){
			try {
				((FeatureGraphicDAO)dao).closeRead();
			} catch (Throwable e) {
				GraphicException ge;
				// Any Throwable, Errors included, becomes a GraphicException with code 0 unless it
				// already is one, so callers only deal with GraphicException.
				if (e instanceof GraphicException)
					ge = (GraphicException) e;
				else
					ge = new GraphicException(0, e);
				Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
				throw ge;
			}
		}
	}

	public void close() throws GraphicException {
		if (dao != null) {
			try {
				dao.closeDAO();
			} catch (Throwable e) {
				GraphicException ge;
				if (e instanceof GraphicException)
					ge = (GraphicException) e;
				else
					ge = new GraphicException(0, e);
				Log.getLogger(this).log(Level.SEVERE, ge.getMessage(), ge);
				throw ge;
			} finally {
				// Cleared even when closeDAO fails, so a failed close is not retried on the same
				// DAO and the next ensure call builds a fresh StandaloneGraphicDAO.
				dao = null; // чтобы больше не пользоваться
			}
		}
	}

}
