/*
 * Builds the moving components: a MovingManager with a DefaultMovingListener registered, and an
 * EventManager given this center so it can reach that manager.
 */
package com.galsavex.wc.graphic2.model.moving;

import com.galsavex.wc.graphic2.model.moving.listener.DefaultMovingListener;
import com.galsavex.wc.graphic2.model.moving.listener.MovingListener;

public class MovingCenter {

	public MovingManager movingManager;
	public EventManager eventManager;

        public MovingListener listener = new DefaultMovingListener();

	public MovingCenter() {
		movingManager = new MovingManager();
                movingManager.addMovingListener(listener);
		eventManager = new EventManager(this);
	}

}
