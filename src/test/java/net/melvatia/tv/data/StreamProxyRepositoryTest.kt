package net.melvatia.tv.data

import net.melvatia.tv.stub.StreamProxyStub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class StreamProxyRepositoryTest {
    private val repository = StreamProxyRepository("http://127.0.0.1:9")

    @Test
    fun aFlatListIsSortedAndGroupedByCategoryIdElseNameElseOther() {
        val flat = repository.flattenChannels(
            ChannelsResponseDto(
                channels = listOf(
                    ChannelDto(1, "c", sortOrder = 3),
                    ChannelDto(2, "b", sortOrder = 1, categoryId = 7, categoryName = "Seven"),
                    ChannelDto(3, "a", sortOrder = 2, categoryName = " ", category = " Films "),
                ),
            ),
        )
        assertEquals(listOf(2, 3, 1), flat.map { it.dto.id })
        assertEquals(listOf("7", "Films".hashCode().toString(), "other"), flat.map { it.categoryKey })
        assertEquals("Seven", flat[0].categoryLabel)
    }

    @Test
    fun categoriesGiveTheChips_andUncategorisedChannelsGoUnderOther() {
        val news = CategoryDto(5, "News", listOf(ChannelDto(1, "n", sortOrder = 2)))
        val payload = ChannelsResponseDto(categories = listOf(news), uncategorised = listOf(ChannelDto(2, "u", sortOrder = 1)))
        assertEquals(listOf("other", "5"), repository.flattenChannels(payload).map { it.categoryKey })
        assertEquals(
            listOf(CategoryChipUiModel("all", "All"), CategoryChipUiModel("5", "News"), CategoryChipUiModel("other", "Other")),
            repository.buildCategoryChips(payload),
        )
        assertEquals(listOf("all", "5"), repository.buildCategoryChips(payload.copy(uncategorised = emptyList())).map { it.id })
    }

    @Test
    fun theDefaultChannelStartsFirst_elseTheFirstOfTheList() {
        val flat = repository.flattenChannels(ChannelsResponseDto(channels = listOf(ChannelDto(1, "a"), ChannelDto(2, "b"))))
        assertEquals(2, repository.resolveInitialChannel(flat, 2)!!.dto.id)
        assertEquals(1, repository.resolveInitialChannel(flat, 99)!!.dto.id)
        assertNull(repository.resolveInitialChannel(emptyList(), null))
    }

    @Test
    fun anInvalidUrl_anHttpFailureAndAnUnreachableServerHaveTheirOwnResults() {
        assertEquals(AccessProbeResult.ConfigMissing, StreamProxyRepository("tv.local").probeAccess())
        val stub = StreamProxyStub(StreamProxyStub.load()).start()
        // The stand-in answers 404 for a path it doesn't know.
        val wrongPath = StreamProxyRepository(stub.baseUrl + "/nowhere")
        assertEquals(AccessProbeResult.HttpError(404), wrongPath.probeAccess())
        assertEquals(ChannelLoadResult.HttpError(404), wrongPath.loadChannels())
        stub.stop()
        assertTrue(StreamProxyRepository(stub.baseUrl).probeAccess() is AccessProbeResult.NetworkError)
    }
}
