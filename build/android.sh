#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): Debian's aapt makes the R classes and the
# packaged resources from src/main/res and the AARs' res/, the AARs' classes reach target/classes,
# and Robolectric gets its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
res=(-S src/main/res -S stubs/res)
pkgs=com.pelrivia.sdk:com.digits.sdk.android
for file in "$T"/aar/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
done
mkdir -p "$T/generated-sources/r" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$pkgs" \
    -F "$T/resources.ap_"
# The stand-in server's certificate for the host names in stubs/hosts, and a trust store holding it.
if [ ! -f "$T/standin-trust.p12" ]; then
    san=$(awk '$1 == "127.0.0.1" { for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }' stubs/hosts)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san" \
        -keystore "$T/standin.p12" -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias standin -keystore "$T/standin.p12" -storepass changeit -rfc -file "$T/standin.crt"
    keytool -importcert -noprompt -alias standin -file "$T/standin.crt" -keystore "$T/standin-trust.p12" \
        -storetype PKCS12 -storepass changeit
fi
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.daldavio.sweepin
PROPS
