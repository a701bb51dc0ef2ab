/*
 * Carries one column's name, position, pkseq, type, size and value in public fields, set by the
 * full constructor or assigned after the empty one.
 */
package com.ibm.mobileservices.isync.db2j;

class ColumnInfo {
 public String name;
 public int pos;
 public int pkseq;
 public int type;
 public int size;
 public Object data;

 private static final boolean DEBUG = false;

 ColumnInfo() {}

 ColumnInfo(String name, int pos, int pkseq, int type, int size, Object data) {
  this.name = name;
  this.pos = pos;
  this.pkseq = pkseq;
  this.type = type;
  this.size = size;
  this.data = data;
 }
}
