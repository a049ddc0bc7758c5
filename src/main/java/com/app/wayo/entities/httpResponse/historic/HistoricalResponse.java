/*
 * Holds a historical-data reply as Gson maps it: a list of positions read from the "Positions" key
 * and a CreditVariation read from "CreditVariation". Either field stays null when its key is
 * absent from the JSON, so callers must check both before use.
 */
package com.app.wayo.entities.httpResponse.historic;

import com.app.wayo.entities.httpResponse.credits.CreditVariation;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoricalResponse {
    @SerializedName("Positions")
    List<HistoricalPosition> positions;
    @SerializedName("CreditVariation")
    CreditVariation creditVariation;

    public HistoricalResponse() {
    }

    public HistoricalResponse(List<HistoricalPosition> positions, CreditVariation
            creditVariation) {
        this.positions = positions;
        this.creditVariation = creditVariation;
    }

    public List<HistoricalPosition> getPositions() {
        return positions;
    }

    public void setPositions(List<HistoricalPosition> positions) {
        this.positions = positions;
    }

    public CreditVariation getCreditVariation() {
        return creditVariation;
    }

    public void setCreditVariation(CreditVariation creditVariation) {
        this.creditVariation = creditVariation;
    }
}
