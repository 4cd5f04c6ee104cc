/*
 * Gives shared access to the form editor's undoable operations, creating each one lazily on its
 * first request and returning that same instance on every later call. For the operations shown,
 * each call stores its data in the UndoOp it registers rather than in fields, so one instance can
 * serve every registered step of its kind.
 */
package com.galsavex.wc.constructor2.formeditor.op;

/**
 * Class helps access to different UndoManager operation
 */
public class Ops {
  /**
   * Each field stays null until its getter is first called; code should go through the getters,
   * never read these fields directly.
   */
  private ChangeValueOp changeValueOp;
  private ChangeFieldOp changeFieldOp;
  private CreateOp      createOp;
  private DeleteOp      deleteOp;
  private MoveResizeOp  moveResizeOp;
  private MoveTabOp     moveTabOp;
  private AttachToGridOp attachToGridOp;
  private ResizeToGridOp resizeToGridOp;
  private ChangeStyleOp  changeStyleOp;
  private ChangeMultilineOp changeMultilineOp;

  /**
   * Returns operation for change value of panel
   * @return ChangeValueOp
   */
  public ChangeValueOp getChangeValueOp() {
    // First call creates the instance; later calls skip this and return the stored one.
    if (changeValueOp == null) {
      changeValueOp = new ChangeValueOp();
    }
    return changeValueOp;
  }

  /**
   * Returns operation for create component
   * @return CreateOp
   */
  public CreateOp getCreateOp() {
    if (createOp == null) {
        createOp = new CreateOp();
    }
    return createOp;
  }

    /**
     * Returns Delete operation
     * @return DeleteOp
     */
    public DeleteOp getDeleteOp() {
        if (deleteOp == null) {
            deleteOp = new DeleteOp();
        }
        return deleteOp;
    }

    /**
     * Returns MoveResize operation
     * @return MoveResizeOp
     */
    public MoveResizeOp getMoveResizeOp() {
        if (moveResizeOp == null) {
            moveResizeOp = new MoveResizeOp();
        }
        return moveResizeOp;
    }

    /**
     * Returns change field operation
     * @return ChangeFieldOp
     */
    public ChangeFieldOp getChangeFieldOp() {
        if (changeFieldOp == null) {
            changeFieldOp = new ChangeFieldOp();
        }
        return changeFieldOp;
    }

    /** 
     * Returns operation for move tab of folder
     * @return moveTabOp
     */
    public MoveTabOp getMoveTabOp() {
        if (moveTabOp == null) {
            moveTabOp = new MoveTabOp();
        }
        return moveTabOp;
    }

    /**
     * Same lazy creation as the getters above, for attaching components to the grid.
     */
    public AttachToGridOp getAttachToGridOp() {
        if (attachToGridOp == null) {
            attachToGridOp = new AttachToGridOp();
        }
        return attachToGridOp;
    }

    /**
     * Returns the one ResizeToGridOp, created on first use.
     */
    public ResizeToGridOp getResizeToGridOp() {
        if (resizeToGridOp == null) {
            resizeToGridOp = new ResizeToGridOp();
        }
        return resizeToGridOp;
    }

    public ChangeStyleOp getChangeStyleOp() {
        if (changeStyleOp == null) {
            changeStyleOp = new ChangeStyleOp();
        }
        return changeStyleOp;
    }

    public ChangeMultilineOp getChangeMultilineOp() {
        if (changeMultilineOp == null) {
            changeMultilineOp = new ChangeMultilineOp();
        }
        return changeMultilineOp;
    }                             
}
