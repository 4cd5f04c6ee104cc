/*
 * Base for actions that run a report for the active layer. execReport gathers the model, bank,
 * layer, selection and active-object ids, then branches on the report's exec type. It either runs
 * a server-side procedure wired to the message dispatcher, prints a screen report from the current
 * map's parameters and size, or prints a plain report from those ids. Each branch reports its
 * failure through Graph rather than throwing. change enables the action only when is(false) holds
 * and the map's active object belongs to the active layer.
 */
package com.galsavex.wc.graphic2.manager.actions;

import com.galsavex.wc.graphic2.manager.main.Graph;
import com.galsavex.wc.graphic2.model.ClientLayerValue;
import com.galsavex.wc.graphic2.model.MMap;
import com.galsavex.wc.graphicmodel.GraphicObject;
import com.galsavex.wc.jms.ClientMessageListener;
import com.galsavex.wc.jms.ClientWindowContextListener;
import com.galsavex.wc.jms.Dispatcher;
import com.galsavex.wc.jms.ProcedureCloseConnection;
import com.galsavex.wc.jms.WindowContext;
import com.galsavex.wc.kernel.session.SessionInstanceInterface;
import com.galsavex.wc.kernel.userprocedure.ProcedureSourceInterface;
import com.galsavex.wc.metamodel.valueobject.ReportValue;
import com.galsavex.wc.swing.procedure.ParametersListener;
import com.galsavex.wc.swing.procedure.UIDialogListener;
import com.galsavex.wc.swing.procedure.WizardMessageListener;

import java.util.List;

public abstract class AbstractReportAction extends GraphAbstractAction {

	protected void execReport(ReportValue report, boolean selectedOnly, ClientLayerValue activeLayer) {

		int modelId = ((MMap) activeLayer.getParent()).getModelId();
		Object bankId = ((MMap) activeLayer.getParent()).getBankId();
		// Layer ids are sent as absolute values, so a layer id of -7 reaches the server as 7.
		int layerId = Math.abs(activeLayer.getId());

		List selectedObjectIds = activeLayer.getSelectedObjectIds();
		int graphId = 0;

		// An active object overrides the defaults: its graph id replaces 0, and its own bankId
		// replaces the map's only when it is above 0.
		GraphicObject activeObj = ((MMap) activeLayer.getParent()).getActiveObject();
		if (activeObj != null) {
			graphId = activeObj.getGraphId();
			if (activeObj.bankId > 0)
				bankId = activeObj.bankId;
		}

		Graph graph = Graph.it();

		switch (report.getExecType()) {
		case Procedure:
		case ProcedureXml:
			try {

				SessionInstanceInterface sessionInstance = graph.getSessionInstance();
				ProcedureSourceInterface procedureSource = sessionInstance.getProcedureSourceRemote();

				// initializeProcedure yields the procId that keys the dispatcher listener and
				// messager set up below. execute is called last, after that listener is registered
				// and the messager is assigned.
				String procId = procedureSource.initializeProcedure(report.getObjectId(), modelId, bankId, layerId, selectedObjectIds, graphId, selectedOnly);
				Dispatcher dispatcher = graph.getDispatcher();

				// The window context is cloned before setModel, so the model and bank set here go
				// to this run's listeners.
				WindowContext wc = graph.getWindowContext().clone();
				wc.setModel(modelId, graph.getClientManagerFactory().getManager(bankId));

				ProcedureCloseConnection closeConnection = new ProcedureCloseConnection(dispatcher, procId, procedureSource, sessionInstance);
				ClientMessageListener defaultListener = dispatcher.getDefaultListener();
				// The listeners nest: the dialog and wizard listeners wrap the dispatcher's
				// default listener, ParametersListener wraps those, and
				// ClientWindowContextListener adds the cloned context.
				WizardMessageListener wizardListener = new WizardMessageListener(new UIDialogListener(defaultListener, sessionInstance), sessionInstance);
				ParametersListener listener = new ParametersListener(graph.getSessionInstance(), closeConnection, wizardListener, wc);
				ClientWindowContextListener cwcl = new ClientWindowContextListener(listener, wc);
				dispatcher.addListener(procId, cwcl);
				listener.setMessager(dispatcher.getMessager(procId));
				procedureSource.execute();
			}
			catch (Exception e) {
				graph.showError(e);
			}
			break;
		case ReportScreen:
			try {

				Graph.it().getReportInterface().printReport(report.getId(), modelId, bankId, graph.getCPane().getMMap().createRGPParams(), graph.getCPane().getMMap().getWidth(),
						graph.getCPane().getMMap().getHeight());

			} catch (Exception e) {
				graph.errorMe(e, "331abd8cf57cf282", null);
			}
			break;

		case Report:
			try {
				graph.getReportInterface().printReport(report.getId(), modelId, bankId, layerId, selectedObjectIds, graphId, selectedOnly);
			} catch (Exception e) {
				graph.errorMe(e, "5e613603bb110948", null);
			}
			break;
		}
	}

	@Override
	public void change(GraphEvent e) {
		if (e.getSig("67fd15e994f49883") || e.getSig("25d203f1360c34e3") || e.getId() == "7c67e291da1ba09") {
			this.setIsOn(Graph.it().is(false) && Graph.it().getCPane().getMMap().getActiveObject() != null	&& (Graph.it().getCPane().getMMap().getActiveObject()).getParent() == Graph.it().getCPane().getMMap().getActiveLayer());
		}
	}
}
