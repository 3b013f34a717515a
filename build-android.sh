#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs' classes for compiling, links the
# example host app's resources with Debian's aapt for Robolectric, makes the stand-in server's TLS
# certificate and installs the /system/bin/ping stand-in when absent.
set -euo pipefail
T=target
rm -rf $T/aar $T/aar-classes $T/gen
mkdir -p $T/aar $T/aar-classes $T/gen $T/test-classes/com/android/tools
res=(); pkgs=()
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    unzip -qo "$a" -d $T/aar/$n
    [ -f $T/aar/$n/classes.jar ] && unzip -qo $T/aar/$n/classes.jar -d $T/aar-classes -x 'META-INF/*'
    [ -d $T/aar/$n/res ] && res+=(-S $T/aar/$n/res)
    if [ -s $T/aar/$n/R.txt ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$n/AndroidManifest.xml | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M example/AndroidManifest.xml -S example/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/example/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=stone.example
PROPS

TLS=$T/stub-tls
if [ ! -f $TLS/trust.jks ]; then
    mkdir -p $TLS
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
        -ext SAN=dns:tms-gateway.example,dns:tmsproxy.payments.example,dns:micropos.payments.example,dns:prod.pos-gateway.example,dns:hom.pos-gateway.example \
        -keystore $TLS/server.p12 -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore $TLS/server.p12 -storepass changeit -file $TLS/stub.cer
    keytool -importcert -noprompt -alias stub -file $TLS/stub.cer -keystore $TLS/trust.jks -storetype JKS -storepass changeit
fi

if [ ! -x /system/bin/ping ]; then
    mkdir -p /system/bin && install -m 755 stubs/ping /system/bin/ping || echo "could not install /system/bin/ping"
fi
