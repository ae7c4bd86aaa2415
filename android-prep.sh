#!/bin/sh
# Runs in generate-sources, after dependency:copy-dependencies put every AAR in target/aar/<scope>/.
# 1) AAR classes.jar (+ libs/*.jar) -> target/classes (test-scope AARs -> target/test-classes)
# 2) Debian's aapt compiles src/main/res + every AAR's res into target/robolectric/resources.ap_
#    (loaded by Robolectric, see src/test/resources/com/android/tools/test_config.properties)
#    and writes R.java for com.valdano.intent.sdk and, with the same ids, for every AAR package.
set -eu
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/robolectric $T/fw-shim/res/values
RES="" PKGS=""
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  case "$aar" in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ -d "$d"/res ]; then
    # aapt2-era shorthand <id name="x"/> is unknown to aapt 1
    find "$d"/res -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item name="\1" type="id"/>#g' {} +
    RES="$RES -S $d/res"
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -n1)
  PKGS="$PKGS${p:+:$p}"
done
# Debian's framework-res.apk is API 29; androidx.core references android:lStar (API 31).
# A tiny extra include package "android" declares it at its public id.
echo '<manifest package="android"/>' > $T/fw-shim/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/fw-shim/res/values/attrs.xml
aapt package -f -x -M $T/fw-shim/AndroidManifest.xml -S $T/fw-shim/res -F $T/fw-shim/fw-shim.apk
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -I $T/fw-shim/fw-shim.apk \
  --extra-packages "${PKGS#:}" \
  -J $T/generated-sources/r -F $T/robolectric/resources.ap_ > $T/aapt.log 2>&1 \
  || { cat $T/aapt.log; exit 1; }
