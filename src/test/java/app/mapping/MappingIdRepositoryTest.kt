/*
 * Tests of mapping-id lookup, API URL building and the payment app's signature check. initIn runs
 * init while the fake gateway is up and closes the gateway before it returns the factory, so the
 * calls under test run without it. Test environments get a fixed id. In RELEASE the id comes from
 * the payment app's bound service and is kept.
 */
package app.mapping

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import app.config.ApiHost
import app.sdk.AppCommStartedJob
import app.sdk.ObjectFactory
import app.sdk.SdkHelper
import com.valdano.intent.sdk.api.models.SdkEnvironment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSigningInfo
import standin.PaymentAppStub
import testsupport.FlutterHost

@RunWith(RobolectricTestRunner::class)
class MappingIdRepositoryTest {
    private val host = FlutterHost()

    private fun initIn(environment: String): ObjectFactory {
        host.startGateway().use { host.init(environment) }
        return SdkHelper.getFactory()
    }

    @Test
    fun testEnvironmentsGetTheFixedId() {
        val objectFactory = initIn("STAGE_SIMULATOR")
        assertEquals(ObjectFactory.TEST_MAPPING_ID, runBlocking { MappingIdRepository.ensureMappingId(objectFactory) })
    }

    @Test
    fun thePaymentAppsIdGivesOneStoredSimpId() {
        val objectFactory = initIn("RELEASE")
        // Binds the app-comm action to a stub service, so ensureMappingId can get an id from it.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(AppCommStartedJob.ACTION_APP_COMM).setPackage(PackageUtils.PAYMENT_APP_PACKAGE),
            ComponentName(PackageUtils.PAYMENT_APP_PACKAGE, "AppCommService"),
            PaymentAppStub(),
        )

        val first = runBlocking { MappingIdRepository.ensureMappingId(objectFactory) }!!
        val second = runBlocking { MappingIdRepository.ensureMappingId(objectFactory) }

        // The id is SIMP followed by 32 uppercase hex digits, and the second call returns the same
        // value, so the first id is kept.
        assertTrue(first.matches(Regex("SIMP[0-9A-F]{32}")))
        assertEquals(first, second)
    }

    @Test
    fun withoutThePaymentAppThereIsNoId() {
        val objectFactory = initIn("RELEASE")
        // With the action unbindable there is no source for the id, and ensureMappingId returns
        // null instead of throwing.
        shadowOf(host.app).declareActionUnbindable(AppCommStartedJob.ACTION_APP_COMM)
        assertNull(runBlocking { MappingIdRepository.ensureMappingId(objectFactory) })
    }

    @Test
    fun apiUrlsFollowTheEnvironment() {
        val objectFactory = initIn("RELEASE")
        // Cleared so that the environments' default hosts appear in the URLs.
        System.clearProperty(ApiHost.HOST_PROPERTY)
        val urls = SdkEnvironment.values().map {
            ObjectFactory.setValue("merchantSdkEnv", it)
            MappingIdRepository.buildApiUrl(objectFactory, "/apis/pg", "/sdk/order")
        }
        // The expected URLs follow SdkEnvironment.values() order. The two simulator environments
        // also swap the prefix for its sandbox form, so /apis/pg plus /sdk/order becomes
        // /apis/pg-sandbox/sdk/order.
        assertEquals(
            listOf(
                "https://api.payments.example/apis/pg/sdk/order",
                "https://simulator-uat.payments.example/apis/pg-sandbox/sdk/order",
                "https://api-stage.payments.example/apis/pg/sdk/order",
                "https://simulator-stage.payments.example/apis/pg-sandbox/sdk/order",
            ),
            urls,
        )
    }

    @Test
    fun aPaymentAppWithAnUnknownCertificateFailsTheSignatureCheck() {
        val objectFactory = initIn("RELEASE")
        val signingInfo = Shadow.newInstanceOf(SigningInfo::class.java)
        // Any 64 bytes serve as a signature that matches no known certificate.
        Shadow.extract<ShadowSigningInfo>(signingInfo).setSignatures(arrayOf(Signature(ByteArray(64) { it.toByte() })))
        shadowOf(host.app.packageManager).installPackage(PackageInfo().apply {
            packageName = PackageUtils.PAYMENT_APP_PACKAGE
            this.signingInfo = signingInfo
        })

        assertFalse(SdkHelper.isSignatureValid(objectFactory))
    }
}
