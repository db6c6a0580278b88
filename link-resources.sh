#!/usr/bin/env bash
# Compiles src/main/res with Debian's aapt2 and links it against the framework, giving every
# resource the id that src/main/java/com/velronor/GimSet/R.java holds: R.java stays the only R
# class. Fails when aapt2 is missing or when a linked resource has any other id.
# Usage: bash link-resources.sh FRAMEWORK_RES_APK OUTPUT_APK
set -euo pipefail
framework=$1
apk=$2
out=$(dirname "$apk")
command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res"; exit 1; }
mkdir -p "$out"
awk '/static final class/ { type = $5 }
     /static final int/ { split($5, kv, "[=;]"); print "com.velronor.GimSet:" type "/" kv[1] " = " kv[2] }' \
	src/main/java/com/velronor/GimSet/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/compiled-res.zip"
aapt2 link -o "$apk" -I "$framework" --manifest src/main/AndroidManifest.xml \
	--stable-ids "$out/stable-ids.txt" "$out/compiled-res.zip"
aapt2 dump resources "$apk" | awk '$1 == "resource" { print "com.velronor.GimSet:" $3 " = " $2 }' > "$out/linked-ids.txt"
wrong=$(grep -vxFf "$out/stable-ids.txt" "$out/linked-ids.txt" || true)
[ -z "$wrong" ] || { echo "resources whose id is not R.java's:"; echo "$wrong"; exit 1; }
