#!/usr/bin/env bash
# Called by Maven at generate-sources: unpacks the AARs that Maven copied to target/aars (classes into
# target/classes, res for aapt), compiles the app's and the libraries' resources with Debian's aapt into
# R classes and target/resources.ap_, and makes the backend stand-in's HTTPS key pair (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar-exploded $T/classes $T/generated-sources/r

res_dirs=() packages=()
for aar in $(ls $T/aars/*.aar | sort); do
    dir=$T/aar-exploded/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*'
        done
        if [ -d "$dir/res" ]; then
            # aapt1 does not read three aapt2-era forms: <id name=>, re-typed android: attrs, forward @id refs
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[a-z|]*" name="\(android:[A-Za-z]*\)"\s*/>#<attr name="\1"/>#g' {} +
            find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F $T/resources.ap_

keys=$T/stub-keys
if [ ! -f $keys/trust.p12 ]; then
    mkdir -p $keys
    san=$(tr -s ' \t' '\n' < stubs/hosts | grep '\.example$' | sed 's/^/dns:/' | paste -sd, -)
    keytool -genkeypair -alias market -keyalg RSA -keysize 2048 -validity 3650 -dname CN=shop.example \
        -ext "SAN=$san,ip:127.0.0.1" -keystore $keys/server.p12 -storetype PKCS12 -storepass changeit
    keytool -exportcert -alias market -keystore $keys/server.p12 -storepass changeit -file $keys/server.cer
    keytool -importcert -noprompt -alias market -file $keys/server.cer -keystore $keys/trust.p12 \
        -storetype PKCS12 -storepass changeit
fi
