package com.galsavex.wc.graphicdao;

import com.galsavex.wc.util.ArchOper;

import java.io.Serializable;
import java.util.Date;

/**
 * Archive information implementation class.
 * 
 */
public class ArchInfo implements Serializable {
  /** Serial version UID. */
  private static final long serialVersionUID = 4804887421353591614L;

  /** Version number. */
  private int version;
  
  /** Operation code. */
  private ArchOper operation;
  
  /** Save user. */
  private String user;
  
  /** Save date. */
  private Date date;
  
  /** Last user. */
  private String lastUser;
  
  /** Last date. */
  private Date lastDate;
  
  /**
   * Constructor.
   * 
   * @param aVersion    Version.
   * @param anOperation Operation.
   * @param aDate       Date.
   * @param aUser       User.
   * @param aLastDate   Last date.
   * @param aLastUser   Last user.
   */
  public ArchInfo(int aVersion, final ArchOper anOperation, final Date aDate,
                  final String aUser, final Date aLastDate, final String aLastUser) {
    // Dates are copied on the way in, so later changes to the caller's Date objects do not reach
    // this record. A null aDate or aLastDate throws NullPointerException.
    version = aVersion;
    operation = anOperation;
    date = new Date(aDate.getTime());
    user = aUser;
    lastDate = new Date(aLastDate.getTime());
    lastUser = aLastUser;
  }
  
  /**
   * Get version.
   *
   * @return Version.
   */
  public int getVersion() {
    return version;
  }

  /**
   * Get operation.
   *
   * @return Operation.
   */
  public ArchOper getOperation() {
    return operation;
  }

  /**
   * Get last user.
   *
   * @return Last user.
   */
  public String getLastUser() {
    return lastUser;
  }

  /**
   * Get last date.
   *
   * @return Last date.
   */
  public Date getLastDate() {
    // Returns the stored instance rather than a copy, so changing it changes this record.
    return lastDate;
  }

  /**
   * Get user.
   *
   * @return User name.
   */
  public String getUser() {
    return user;
  }

  /**
   * Get date.
   *
   * @return Date.
   */
  public Date getDate() {
    // Same as getLastDate: the stored instance is returned, not a copy.
    return date;
  }

}
