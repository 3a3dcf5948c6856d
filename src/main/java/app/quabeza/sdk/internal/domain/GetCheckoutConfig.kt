/*
 * Turns a URL into checkout config, taking domain data from the repo cache or, on a miss, from the
 * API and caching it; any exception, including a failed cast, is logged and yields null.
 */
package app.quabeza.sdk.internal.domain

import app.quabeza.sdk.internal.utils.SLog

import unnamed.DomainData
import unnamed.DomainDataDto.DomainDataV1Dto
import unnamed.toDomainData

internal suspend fun getCheckoutConfig(
    url: String,
    repo: QuabezaRepo,
): DomainData? =
    try {
        val domainName = url.toDomainKey()
        (repo.domainCache[domainName] as DomainDataV1Dto? ?: (
            repo.csdkApi.checkBaseDomain(
                domainName
            ) as DomainDataV1Dto
            ).also { repo.domainCache[domainName] = it })
            .toDomainData(url)
    } catch (e: Exception) {
        SLog.warn("something went wrong while fetching brand data", e)
        null
    }
