// Stand-in for Valkyrien Skies' ClientShipWorld: the ships loaded in one client level.
package org.valkyrienskies.core.api.world;

import java.util.ArrayList;
import java.util.List;

import org.valkyrienskies.core.api.ships.ClientShip;

public class ClientShipWorld {
    private final List<ClientShip> loadedShips = new ArrayList<>();

    public List<ClientShip> getLoadedShips() {
        return loadedShips;
    }
}
