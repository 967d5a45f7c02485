/*
 * Maps free-typed series names to stored series through normalized keys. Each series has one key,
 * and other spellings are kept as alias rows pointing at its id. findSeries tries the key first
 * and then the aliases. findOrCreateSeries and renameSeries both add aliases, so earlier or
 * alternate spellings keep resolving to the same series.
 */
package app.repo

import app.backup.TitleNormalizer
import app.book.entity.SeriesAliasEntity
import app.book.entity.SeriesEntity
import app.book.entity.findById
import app.book.entity.findSeries
import app.book.entity.findSeriesByAlias
import app.book.entity.insertAlias
import app.book.entity.insertSeries
import app.book.entity.updateSeriesName

class SeriesRepository(
    internal val seriesDao: app.book.entity.SeriesDao,
    private val seriesAliasDao: app.book.entity.BookDao
) {
    /**
     * Aliases that normalize to blank are dropped, and the spelling as given is kept for display.
     */
    suspend fun saveAlias(seriesId: Long, alias: String) {
        val normalizedAlias = TitleNormalizer.normalize(alias)
        if (normalizedAlias.isNotBlank()) {
            seriesAliasDao.insertAlias(SeriesAliasEntity(
                aliasKey = normalizedAlias,
                seriesId = seriesId,
                displayAlias = alias
            ))
        }
    }

    suspend fun findOrCreateSeries(name: String, inputValue: String): SeriesEntity {
        val normalizedName = TitleNormalizer.normalize(name)
        // series_key is unique: a series already stored under the key is reused, not inserted.
        val found = seriesDao.findSeries(normalizedName)
        val existing = found ?: SeriesEntity(
            display_name = name,
            series_key = normalizedName
        )
        // A found series keeps its id, and a new one takes the id returned by insertSeries.
        val id = found?.id ?: seriesDao.insertSeries(existing)

        val normalizedInput = TitleNormalizer.normalize(inputValue)
        // The input is saved as an alias only when it normalizes to a different non-blank key than
        // the name.
        if (normalizedInput.isNotBlank() && normalizedInput != normalizedName) {
            seriesAliasDao.insertAlias(SeriesAliasEntity(
                aliasKey = normalizedInput,
                seriesId = id,
                displayAlias = inputValue
            ))
        }
        // The returned entity carries the stored id.
        return existing.copy(id = id)
    }

    suspend fun findSeries(inputValue: String): SeriesEntity? {
        val normalizedQuery = TitleNormalizer.normalize(inputValue)
        // Blank queries return null without touching either DAO.
        if (normalizedQuery.isBlank()) return null
        
        // A series key match wins, and the alias lookup runs only when no series has that key.
        return seriesDao.findSeries(normalizedQuery) 
            ?: seriesAliasDao.findSeriesByAlias(normalizedQuery)
    }

    suspend fun renameSeries(id: Long, name: String) {
        val existing = seriesDao.findById(id) ?: return
        val trimmedName = name.trim()
        // Names that are blank, or that become blank after normalizing, leave the series
        // untouched.
        if (trimmedName.isBlank()) return 
        val normalizedName = TitleNormalizer.normalize(trimmedName)
        if (normalizedName.isBlank()) return 
        // Skips the write when both the display name and the key already match.
        if (existing.display_name != trimmedName || existing.series_key != normalizedName) {
            seriesDao.updateSeriesName(
                id = id,
                name = trimmedName,
                key = normalizedName
            )
        }
        // The previous name's key becomes an alias, so lookups by the old name still find the
        // series. This runs even when no update was written above.
        val oldNormalizedName = TitleNormalizer.normalize(existing.display_name)
        if (oldNormalizedName.isNotBlank() && oldNormalizedName != normalizedName) {
            seriesAliasDao.insertAlias(SeriesAliasEntity(
                aliasKey = oldNormalizedName,
                seriesId = id,
                displayAlias = existing.display_name
            ))
        }
    }
}
