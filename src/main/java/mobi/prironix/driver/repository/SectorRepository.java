/*
 * Declares storage of sectors grouped by locality id: a presence check, saving server-supplied
 * SectorItem lists inside a caller's Transaction, finding the Sector that matches a SectorBorder,
 * and listing every sector of a locality as a JSON array.
 */
package mobi.prironix.driver.repository;

import com.google.gson.JsonArray;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.List;

import mobi.prironix.common.model.db.Transaction;
import mobi.prironix.common.repository.BaseRepository;
import mobi.prironix.driver.model.local.location.Sector;
import mobi.prironix.driver.model.local.location.SectorBorder;
import mobi.prironix.driver.model.rest.response.items.SectorItem;

public interface SectorRepository extends BaseRepository {

    boolean containsSectors(@NonNull String idLocality);

    void saveSectors(@NonNull Transaction tx, @NonNull String idLocality, @NonNull List<SectorItem> sectors);

    @Nullable
    Sector findSector(@NonNull SectorBorder sectorBorder, @NonNull String idLocality);

    @NonNull
    List<JsonArray> findAllSectors(@NonNull String idLocality);
}
