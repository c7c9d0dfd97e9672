/*
 * Holds three ints fixed at construction and, when run, passes them to populateTable2 on the
 * dispatcher's activity, so the call can be posted to run later.
 */
package com.mirorix.vipre.ui.home;

class IntArgsRunnable implements Runnable {
  final int firstArg;
  final int secondArg;
  final int thirdArg;
  final StartScanDialogClickListener dispatcher;

  IntArgsRunnable(StartScanDialogClickListener dispatcher, final int firstArg, final int secondArg, final int thirdArg) {
    this.dispatcher = dispatcher;
    this.firstArg = firstArg;
    this.secondArg = secondArg;
    this.thirdArg = thirdArg;
  }

  @Override
  public void run() {
    dispatcher.activity.populateTable2(firstArg, secondArg, thirdArg);
  }
}
