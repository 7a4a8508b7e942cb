/*
 * Contract for vehicle details: category, mode, operator, name, number and line.
 */
package app.push.subscription;

import de.talnolor.data.TalnolorDataTypes;

public interface VehicleInfo {

    String getCategory();

    TalnolorDataTypes.SotMode getSotMode();

    String getOperator();

    String getName();

    String getNumber();

    String getLine();
}
