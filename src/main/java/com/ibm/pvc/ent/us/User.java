package com.ibm.pvc.ent.us;

public interface User extends Member {

  /*
   * This method returns the user's preferred language.
   *
   * @return the users preferred language.
   */
  public String getPreferredLanguage();
}
