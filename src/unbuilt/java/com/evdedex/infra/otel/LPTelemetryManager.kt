/*
 * Collects trace spans and exports them to an OTLP collector whose domain and sampling rate come
 * from a URL passed at export time. init builds the resource attributes and a default collector.
 * prepareParentCollector opens a parent collector so that spans begun meanwhile join it instead of
 * the default. begin picks the parent when present, else the default, and stores that choice as
 * the active collector read by getSpanByTraceType. export and endParentCollector first call
 * setExporter, which decides sampling on each call and attaches an HTTP exporter to the live
 * collectors.
 */
package com.evdedex.infra.otel

import android.os.Build
import com.evdedex.infra.CampaignInfo
import com.evdedex.infra.otel.exporters.OtlpExporter
import com.evdedex.infra.otel.exporters.OtlpHttpExporter
import com.evdedex.infra.otel.models.OtlpAttribute
import com.evdedex.infra.otel.models.OtlpResource
import com.evdedex.infra.otel.models.OtlpValueData
import kotlin.random.Random

internal object LPTelemetryManager {
    private const val TAG = "LPTelemetryManager"

    /**
     * If sample is higher then it should export
     */
    private val RANDOM_SAMPLING_RATE = Random.nextInt(1, 100)

    private const val AUTO_EXPORT_THRESHOLD = 5
    private const val DEFAULT_OTEL_DOMAIN = "empty.evdedex.net"
    private const val OTLP_COLLECTOR_ENDPOINT_FORMAT = "https://%s/v1/traces"

    private var exporters: List<OtlpExporter> = emptyList()
    /**
     * Set only by init; setExporter checks isInitialized, so an export before init attaches no
     * exporter.
     */
    private lateinit var mOtlpResource: OtlpResource
    private var isEnable = true

    /**
     * Default collector, used when no parent collector is active
     */
    private var defaultCollector: LPTraceSpanCollector? = null

    /**
     * Parent collector, it is going to be used when sub traces need to be added to a parent one
     */
    private var parentCollector: LPTraceSpanCollector? = null

    /**
     * Currently active collector
     */
    private var activeCollector: LPTraceSpanCollector? = parentCollector ?: defaultCollector

    /**
     * Init telemetry manager
     */
    @JvmStatic
    fun init(accountId: String) {
        mOtlpResource = initResource(accountId)
        // Calling init again replaces the default collector reference.
        defaultCollector =
            LPTraceSpanCollector(
                poolSize = AUTO_EXPORT_THRESHOLD
            )
    }

    private fun initResource(accountId: String): OtlpResource {
        val resourceAttributes = arrayOf(
            OtlpAttribute(
                LPTelemetryAttributeKey.SERVICE_NAME.value,
                OtlpValueData.StringValue("android.com.evdedex.lpmessagingsdk")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.TELEMETRY_SDK_LANGUAGE.value,
                OtlpValueData.StringValue("Kotlin")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.TELEMETRY_SDK_NAME.value,
                OtlpValueData.StringValue("android.mobile.traces")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.OS_TYPE.value,
                OtlpValueData.StringValue("Android")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.OS_VERSION.value,
                OtlpValueData.StringValue(Build.VERSION.RELEASE)
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.TELEMETRY_SDK_VERSION.value,
                OtlpValueData.StringValue("5.25.1")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.DEVICE_MODEL_IDENTIFIER.value,
                OtlpValueData.StringValue("${Build.MANUFACTURER},${Build.MODEL}")
            ),
            OtlpAttribute(
                LPTelemetryAttributeKey.LP_ACCOUNT_ID.value,
                OtlpValueData.StringValue(accountId)
            )
        )

        return OtlpResource(attributes = resourceAttributes.toList())
    }

    /**
     * To prepare and start parent collector
     */
    fun prepareParentCollector(dataType: LPTraceType = LPTraceType.SHOW_CONV): LPTraceSpan {
        val collector = LPTraceSpanCollector(exporters)
        val rootSpan = collector.begin(dataType)
        // Making the root span active lets endActiveSpan in endParentCollector or export close it.
        collector.setActiveSpan(rootSpan)
        parentCollector = collector
        return rootSpan
    }

    /**
     * End of parent collector and exporting the traces to server
     */
    fun endParentCollector(otelFullUrl: String) {
        // setExporter runs first so the parent can receive an exporter; if it disables telemetry,
        // parentCollector is already null and the next two calls do nothing.
        setExporter(otelFullUrl)
        parentCollector?.endActiveSpan()
        parentCollector?.export()
        parentCollector = null
    }

    /**
     * Adding single point where each show conversation would be initialised
     */
    fun initShowConversationSpan(brandId: String, campaignInfo: CampaignInfo?) {
        val rootSpan = prepareParentCollector()
        rootSpan.addAttribute(LPTelemetryAttributeKey.LP_ACCOUNT_ID, brandId)
        campaignInfo?.let {
            rootSpan.addAttribute(LPTelemetryAttributeKey.LP_CAMPAIGN_ID, it.campaignId?.toString())
            rootSpan.addAttribute(LPTelemetryAttributeKey.LP_ENGAGEMENT_ID, it.engagementId?.toString())
            rootSpan.addAttribute(LPTelemetryAttributeKey.LP_SESSION_ID, it.sessionId)
            rootSpan.addAttribute(LPTelemetryAttributeKey.LP_VISITOR_ID, it.visitorId)
            rootSpan.addAttribute(LPTelemetryAttributeKey.LP_CONTEXT_ID, it.contextId)
        }
    }

    /**
     * Start span
     */
    @JvmOverloads
    fun begin(dataType: LPTraceType, attributes: List<OtlpAttribute> = emptyList()): LPTraceSpan? {
        // NOT_TRACKING returns null and leaves the active collector unchanged.
        if (LPTraceType.NOT_TRACKING == dataType) return null
        // Chosen again on each call, so after endParentCollector clears the parent, new spans go
        // to the default collector; after disable both are null and begin returns null.
        activeCollector = parentCollector ?: defaultCollector
        return activeCollector?.begin(dataType, attributes)
    }

    /**
     * Return the trace by type
     */
    fun getSpanByTraceType(traceType: LPTraceType): LPTraceSpan? =
        activeCollector?.getSpanByTraceType(traceType)

    private fun enable() {
        isEnable = true
    }

    private fun disable() {
        isEnable = false
        // enable does not recreate these, so spans are dropped until init or
        // prepareParentCollector creates a collector again.
        defaultCollector = null
        parentCollector = null
    }

    private fun setExporter(otelFullUrl: String) {
        val otlpDomain = OtelUtils.extractDomain(otelFullUrl)
        val dynamicSampleRate = OtelUtils.extractSamplingFromDomain(otelFullUrl)

        // With RANDOM_SAMPLING_RATE 60, a rate of 40 from the URL disables telemetry and a rate of
        // 70 enables it; equal values count as enabled.
        if (RANDOM_SAMPLING_RATE > dynamicSampleRate) {
            disable()
        } else {
            enable()
        }
        if (isEnable) {
            // No exporter is attached for an empty domain, before init, or for the default
            // placeholder domain (case-insensitive), and collectors keep their current exporters.
            if (otlpDomain.isEmpty()) return
            if (!::mOtlpResource.isInitialized) return
            if (otlpDomain.equals(DEFAULT_OTEL_DOMAIN, true)) return

            val endpointUrl = String.format(OTLP_COLLECTOR_ENDPOINT_FORMAT, otlpDomain)

            val newExporter = listOf(OtlpHttpExporter(endpointUrl = endpointUrl, mOtlpResource))
            defaultCollector?.exporters = newExporter
            parentCollector?.exporters = newExporter
        }
    }

    /**
     * Exporting the traces to server
     */
    fun export(otelFullUrl: String) {
        setExporter(otelFullUrl)
        if (isEnable) {
            defaultCollector?.export()
            // Unlike endParentCollector, this ends and exports the parent but leaves
            // parentCollector set, so later spans still join it.
            parentCollector?.endActiveSpan()
            parentCollector?.export()

            // Both collectors are flushed only after both exports run, and only while telemetry is
            // enabled.
            defaultCollector?.flush()
            parentCollector?.flush()
        }
    }
}
