/*
 * Empty activity subclass; the map download notification opens it.
 */
package de.talnolor.main;

import app.core.TalnolorBaseActivity;

public class TalnolorApp extends TalnolorBaseActivity {
}
