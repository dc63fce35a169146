/*
 * End-to-end GUI tests for WebPager: one frame, started once through main(), is shared by every
 * test, and each test drives it by posting AWT events onto the system event queue rather than
 * calling handlers directly. Results are read back from the status text, the labels and
 * opened.txt, whose line count serves as a mark taken before an action. The helpers then poll
 * until new lines appear past that mark. Because state persists across tests, each test rewrites
 * the list files it needs and presses RESET or MODE to reach a known mode.
 */
package com.jalnovel.is;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/* Drives WebPager as its main() starts it, in the working directory that the
   build gives the tests, with stubs/start on PATH: every page the program
   opens is a line of opened.txt there. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebPagerTest {

  static WebPager app;

  @BeforeAll
  static void startProgram() throws Exception {
    // Deleting these first makes the first test see both lists as missing and makes opened.txt
    // count pages from zero.
    for (String f : new String[] {"opened.txt", "tolist.txt", "trustlist.txt"}) Files.deleteIfExists(Path.of(f));
    write("urlist.txt", "http://first", "", "http://second");
    WebPager.main(new String[0]);
    // main() returns no handle, so the frame is found among all frames; get() fails the setup if
    // none is a WebPager.
    app = (WebPager) Arrays.stream(Frame.getFrames()).filter(f -> f instanceof WebPager).findFirst().get();
  }

  @BeforeEach
  void local() throws Exception {
    // MODE toggles the mode, so it is pressed only when a previous test left the shared frame in
    // remote mode.
    if (app.remotemode) press(app, "MODE");
  }

  @Test
  @Order(1)
  void startOpensFirstPageReportsMissingListsAndStartsServer() throws Exception {
    assertTrue(app.isShowing());
    assertEquals(List.of("http://first"), openedFrom(0, 1));
    assertTrue(statusHas("File \"tolist.txt\" not found"));
    assertTrue(statusHas("File \"trustlist.txt\" not found"));
    assertTrue(statusHas("WebPager:7171 server started"));
  }

  @Test
  void startRunsThroughCmdOnRecentWindows() {
    String os = System.getProperty("os.name");
    System.setProperty("os.name", "Windows 10");
    try {
      WebPager onWindows = new WebPager("WebPager");
      assertEquals("cmd.exe /c start ", onWindows.basecommand);
      onWindows.dispose();
    } finally {
      // Restored in finally so a failed assertion cannot leave later code seeing the fake OS name.
      System.setProperty("os.name", os);
    }
  }

  @Test
  void loadListSkipsBlankLinesAndFillsChooser() throws Exception {
    loadList("http://a", "", "http://b", "http://c");
    List<String> items = new ArrayList<>();
    for (int i = 0; i < app.UrlChooser.getItemCount(); i++) items.add(app.UrlChooser.getItem(i));
    assertEquals(List.of("Select a URL:", "http://a", "http://b", "http://c"), items);
    // Three addresses give slides 0 to 2, so the label shows the current index 0 and the last
    // index 2.
    assertEquals("Slide 0 of 2", app.lslide.getText());
  }

  @Test
  void showListOpensUrlist() throws Exception {
    assertEquals("urlist.txt", pressOpens("Show List"));
  }

  @Test
  void navigationWrapsAtBothEnds() throws Exception {
    loadList("http://p0", "http://p1", "http://p2");
    // Each pair is a button and the index it should reach: Forward from 2 wraps to 0 and Backward
    // from 0 wraps to 2.
    String[][] steps = {{"Forward", "1"}, {"Forward", "2"}, {"Forward", "0"}, {"Backward", "2"},
        {"Backward", "1"}, {"First Page", "0"}, {"Last Page", "2"}};
    for (String[] step : steps) {
      // The button label is the assertion message, so a failure names the step.
      assertEquals("http://p" + step[1], pressOpens(step[0]), step[0]);
      assertEquals("Slide " + step[1] + " of 2", app.lslide.getText(), step[0]);
    }
  }

  @Test
  void chooserOpensChosenAddressButNotItsTitle() throws Exception {
    loadList("http://c0", "http://c1");
    int mark = opened().size();
    post(new ItemEvent(app.UrlChooser, ItemEvent.ITEM_STATE_CHANGED, "http://c1", ItemEvent.SELECTED));
    assertEquals(List.of("http://c1"), openedFrom(mark, 1));
    post(new ItemEvent(app.UrlChooser, ItemEvent.ITEM_STATE_CHANGED, "Select a URL:", ItemEvent.SELECTED));
    // mark + 1 because c1 was already opened; the title entry must add nothing.
    assertNothingOpened(mark + 1);
  }

  @Test
  void showUrlOpensTypedAddress() throws Exception {
    app.turl.setText("http://typed");
    assertEquals("http://typed", pressOpens("Show URL:"));
    assertEquals("Slide TextURL", app.lslide.getText());
  }

  @Test
  void autoShowRunsPausesResumesAndStops() throws Exception {
    loadList("http://s0", "http://s1", "http://s2");
    int mark = opened().size();
    app.tf.setText("400");
    press(app, "AutoShow");
    assertEquals(" Started ...", app.l3.getText());
    // Waits for the first two pages, s0 and s1, before pausing.
    openedFrom(mark, 2);
    Thread.sleep(100);
    press(app, "PauseShow");
    assertEquals("Paused ", app.lpaused.getText());
    // While paused, no third page may appear within the one-second wait.
    assertNothingOpened(mark + 2);
    press(app, "PauseShow");
    assertEquals("Not paused ", app.lpaused.getText());
    // After resuming, the show reaches s2 and then stops by itself at the end of the list.
    assertEquals(List.of("http://s0", "http://s1", "http://s2"), openedFrom(mark, 3));
    assertTrue(waitFor(() -> app.l3.getText().equals(" Stopped ")));

    app.tf.setText("800");
    press(app, "AutoShow");
    openedFrom(mark + 3, 1);
    // A second AutoShow press while running stops the show after its first page, so no further
    // page appears.
    press(app, "AutoShow");
    assertEquals(" Stopped ", app.l3.getText());
    assertNothingOpened(mark + 4);
  }

  @Test
  void remoteModeOpensHereAndSendsToHostAndTolist() throws Exception {
    write("tolist.txt", "localhost");
    write("trustlist.txt", "/127.0.0.1");
    // RESET rereads both list files just written.
    press(app, "RESET");
    press(app, "MODE");
    assertEquals("  REMOTE  ", app.lmode.getText());
    app.thost.setText("127.0.0.1");
    app.turl.setText("http://sent");
    int mark = opened().size();
    press(app, "Show URL:");
    // opened here, then by this program's own server from both sends
    assertEquals(List.of("http://sent", "http://sent", "http://sent"), openedFrom(mark, 3));
    assertTrue(statusHas("Sending http://sent to 127.0.0.1"));
    assertTrue(statusHas("Sending http://sent to localhost"));
    press(app, "MODE");
    assertEquals("  LOCAL   ", app.lmode.getText());
  }

  @Test
  void serverOpensFromTrustedHostsAndAsksForOthers() throws Exception {
    write("trustlist.txt", "/127.0.0.1");
    press(app, "RESET");
    int mark = opened().size();
    send("http://local");
    assertTrue(statusHas("URL: http://local"));
    // In local mode a received address is logged but not opened.
    assertNothingOpened(mark);

    press(app, "MODE");
    send("http://trusted");
    assertEquals(List.of("http://trusted"), openedFrom(mark, 1));
    press(app, "ClearTrust");
    send("http://once");
    answerWarning("Accept Once");
    // Accept Once opens the page without trusting the host, so the next send asks again.
    assertEquals(List.of("http://once"), openedFrom(mark + 1, 1));
    send("http://session");
    answerWarning("Accept Session");
    assertEquals(List.of("http://session"), openedFrom(mark + 2, 1));
    assertTrue(statusHas("** Add /127.0.0.1 to trustlist"));
    send("http://again");
    // After Accept Session the host is trusted, so this opens with no dialog.
    assertEquals(List.of("http://again"), openedFrom(mark + 3, 1));
    press(app, "ClearTrust");
    send("http://rejected");
    answerWarning("Reject");
    assertTrue(statusHas("URL: http://rejected"));
    assertNothingOpened(mark + 4);
  }

  @Test
  void showTrustListsAndClearTrustEmpties() throws Exception {
    write("trustlist.txt", "/127.0.0.1", "", "/127.0.0.2");
    press(app, "RESET");
    press(app, "ShowTrust");
    // The blank line in the file is not kept as an entry.
    assertTrue(statusHas("[/127.0.0.1, /127.0.0.2]"));
    press(app, "ClearTrust");
    press(app, "ShowTrust");
    assertTrue(status().endsWith("-- trustlist cleared --\n------ trustlist ------\n []\n"), status());
  }

  @Test
  void resetReturnsToLocalAndRereadsLists() throws Exception {
    write("trustlist.txt", "/127.0.0.1");
    write("urlist.txt", "http://reset");
    press(app, "MODE");
    app.thost.setText("somehost");
    press(app, "ClearTrust");
    assertEquals("http://reset", pressOpens("RESET"));
    assertEquals("  LOCAL   ", app.lmode.getText());
    assertEquals("", app.thost.getText());
    // RESET replaces the whole status text rather than appending to it.
    assertEquals("**** RESET ****\n", status());
    press(app, "ShowTrust");
    // The trust list cleared before RESET is restored from the file.
    assertTrue(statusHas("[/127.0.0.1]"));
  }

  @Test
  void saveLogWritesStatusTextAndCancelWritesNothing(@TempDir Path dir) throws Exception {
    press(app, "ShowTrust");
    String log = status();
    Path saved = dir.resolve("log.txt");
    press(app, "Save Log");
    answerFileDialog(dir, "Save");
    // The write may happen after the dialog closes, so the file is polled until it equals the
    // status text captured before saving.
    assertTrue(waitFor(() -> log.equals(read(saved))));

    Files.delete(saved);
    press(app, "Save Log");
    answerFileDialog(dir, "Cancel");
    Thread.sleep(1000);
    // An empty temporary directory proves Cancel wrote no file.
    assertEquals(0, dir.toFile().list().length);
  }

  @Test
  void clearTextEmptiesStatus() throws Exception {
    press(app, "ShowTrust");
    press(app, "ClearText");
    assertEquals("", status());
  }

  @Test
  void headerShowsNextLineRoundAgain() throws Exception {
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      post(new MouseEvent(app.l1, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
      shown.add(app.l1.getText().trim());
    }
    // Four presses step through three texts and wrap back to the first.
    assertEquals(List.of("Version 1.01", "by J. Sample 02/11/2001", "WebPager", "Version 1.01"), shown);
  }

  @Test
  void failedSendIsReported() throws Exception {
    // this program's own server takes port 7171 on every local address: the
    // host that can't be reached here is one typed with a port
    Files.deleteIfExists(Path.of("tolist.txt"));
    press(app, "RESET");
    press(app, "MODE");
    app.thost.setText("127.0.0.1:7170");
    app.turl.setText("http://lost");
    press(app, "Show URL:");
    assertTrue(statusHas("sendRemoteWebPage problem"));
  }

  @Test
  void missingUrlistIsReportedAndNavigationDoesNothing() throws Exception {
    // Later tests that need urlist.txt rewrite it, so deleting it here does not affect them.
    Files.delete(Path.of("urlist.txt"));
    press(app, "Load List");
    assertTrue(statusHas("File \"urlist.txt\" not found."));
    int mark = opened().size();
    for (String b : new String[] {"Forward", "Backward", "First Page", "Last Page"}) press(app, b);
    assertNothingOpened(mark);
  }

  /* -- helpers ---------------------------------------------------------- */

  static void loadList(String... lines) throws Exception {
    write("urlist.txt", lines);
    // lines[0] must be a non-blank address, since it is expected to be the page opened.
    assertEquals(lines[0], pressOpens("Load List"));
  }

  /* Presses the frame's button and returns the page it opened */
  static String pressOpens(String label) throws Exception {
    int mark = opened().size();
    press(app, label);
    // Fails with an index error if nothing opened within the ten-second wait.
    return openedFrom(mark, 1).get(0);
  }

  static void press(Container in, String label) throws Exception {
    Button b = button(in, label);
    assertTrue(b != null, "no button " + label);
    post(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
  }

  static Button button(Container in, String label) {
    for (Component c : in.getComponents()) {
      Button b = c instanceof Button && ((Button) c).getLabel().equals(label) ? (Button) c
          : c instanceof Container ? button((Container) c, label) : null;
      if (b != null) return b;
    }
    return null;
  }

  /* Posts the event to the event queue, as a click would, and waits until it
     and what it queued are handled (a modal dialog keeps the queue running) */
  static void post(AWTEvent e) throws Exception {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    // The queue is handled in order, so this empty task runs only once the posted event has been
    // dispatched.
    EventQueue.invokeAndWait(() -> { });
  }

  static void send(String url) throws Exception {
    // Closing the writer in try-with-resources flushes the line before the socket closes.
    try (Socket s = new Socket("127.0.0.1", 7171); PrintWriter out = new PrintWriter(s.getOutputStream())) {
      out.println(url);
    }
  }

  static Window showing(Class<? extends Window> type) {
    // An array holds the result because the lambda cannot assign a local variable; it stays null
    // if no such window shows within ten seconds.
    Window[] found = new Window[1];
    waitFor(() -> (found[0] = Arrays.stream(Window.getWindows())
        .filter(w -> type.isInstance(w) && w.isShowing()).findFirst().orElse(null)) != null);
    return found[0];
  }

  static void answerWarning(String label) throws Exception {
    Window dialog = showing(WarnDialog.class);
    press(dialog, label);
    // Waits until the dialog has closed so the next send cannot find this same dialog.
    assertTrue(waitFor(() -> !dialog.isShowing()));
  }

  /* Fills in AWT's own file dialog (the build turns off GTK's) with
     dir/log.txt and presses its Save or Cancel button */
  static void answerFileDialog(Path dir, String label) throws Exception {
    FileDialog fd = (FileDialog) showing(FileDialog.class);
    // The trailing separator makes the directory and the file name join correctly.
    fd.setDirectory(dir + "/");
    fd.setFile("log.txt");
    press(fd, label);
  }

  static void write(String file, String... lines) throws Exception {
    // Each line is written followed by a line separator, replacing any earlier content.
    Files.write(Path.of(file), List.of(lines));
  }

  static String read(Path file) {
    // Any failure, including a missing file, reads as empty, so opened() is an empty list before
    // the first page opens.
    try { return Files.readString(file); } catch (Exception e) { return ""; }
  }

  static String status() {
    return app.statustext.getText();
  }

  static boolean statusHas(String text) {
    return waitFor(() -> status().contains(text));
  }

  static List<String> opened() {
    return read(Path.of("opened.txt")).lines().toList();
  }

  /* The lines opened since the first mark ones, once n are there or after a while */
  static List<String> openedFrom(int mark, int n) {
    waitFor(() -> opened().size() >= mark + n);
    List<String> lines = opened();
    // Math.min keeps subList valid if the file has fewer lines than the mark; more than n new
    // lines are all returned, and fewer are returned after a timeout.
    return lines.subList(Math.min(mark, lines.size()), lines.size());
  }

  static void assertNothingOpened(int count) throws Exception {
    // A fixed wait gives a late page time to appear before the count is checked.
    Thread.sleep(1000);
    assertEquals(count, opened().size(), "opened: " + opened());
  }

  static boolean waitFor(BooleanSupplier condition) {
    // Polls every 50 ms for up to ten seconds; an interrupt ends the wait as false.
    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
      if (condition.getAsBoolean()) return true;
      try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
    }
    // One last check after the deadline, so a condition that turns true during the final sleep
    // still passes.
    return condition.getAsBoolean();
  }
}
