/*
 * Pairs a ValidType with an optional message and turns the type into a numeric status code; both
 * constructors pass 0 to the superclass.
 */
package app.status;

import de.talnolor.cloud.model.ValidType;

/**
 * Holder class for a type of something and an optional message
 */
public class ValidTypeResponse extends ResponseBase{

    public ValidType validType;
    public String message;

    public ValidTypeResponse(ValidType validType, String message) {
        super(0);
        this.validType = validType;
        this.message = message;
    }

    @Override
    public int toStatusCode() {

        if(validType == null) {
            return 201;
        }
        // Codes follow the enum ordinal: ordinal 0 gives 0, 1 gives 101, 2 gives 305, 3 gives 400,
        // 4 gives 606; null or any later ordinal gives 201.
        switch (validType.ordinal()) {
            case 0: return 0;
            case 1: return 101;
            case 2: return 305;
            case 3: return 400;
            case 4: return 606;
            default: return 201;
        }

    }

    public ValidTypeResponse(ValidType validType, String message, int flags) {
        super(0);
        this.validType = validType;
        this.message = message;
    }
}
