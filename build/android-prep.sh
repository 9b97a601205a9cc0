#!/usr/bin/env bash
# Runs from exec-maven-plugin in generate-sources (cwd = ${project.basedir}).
# 1) unzip every AAR that maven-dependency-plugin copied, 2) put their classes on the
#    class path (main AARs -> target/classes, test-only AARs -> target/test-classes),
# 3) patch library res for Debian's aapt (v1, API 29), 4) aapt -> R.java + resource apk,
# 5) write com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
T=${BUILD_DIR:-target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf $T/aar $T/generated-sources/aapt
mkdir -p $T/aar $T/classes $T/test-classes/com/android/tools $T/generated-sources/aapt

extract() { # $1 = aar file, $2 = where its classes go
  local n; n=$(basename "$1" .aar); local d=$T/aar/$n
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2" -x 'META-INF/*'
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2" -x 'META-INF/*'; done
  true
}
for f in $T/aar-files/main/*.aar; do extract "$f" $T/classes; done
for f in $T/aar-files/test/*.aar; do
  [ -f "$T/aar-files/main/$(basename "$f")" ] || extract "$f" $T/test-classes
done

RES_ARGS=(); LIBR=()
for f in $T/aar-files/main/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  if [ -d "$d/res" ]; then
    # aapt v1 fixes: <id name=x/> -> <item type="id">; no format= on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt v1 rejects forward @id/x refs in layouts: declare every id from R.txt
    if [ -s "$d/R.txt" ]; then
      declared=$(grep -rhoE '<item (name="[^"]*" type="id"|type="id" name="[^"]*")' "$d/res" \
                 | sed -E 's/.*name="([^"]*)".*/\1/' | sort -u || true)
      mkdir -p "$d/res/values"
      { echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
        awk '$1=="int" && $2=="id" {print $3}' "$d/R.txt" | sort -u \
          | comm -23 - <(printf '%s\n' "$declared" | sort -u) \
          | sed 's#.*#<item type="id" name="&"/>#'
        echo '</resources>'; } > "$d/res/values/zz_rtxt_ids.xml"
    fi
    RES_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    LIBR+=("$d")
  fi
done
mkdir -p $T/aapt-symbols
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" \
  -I "$FW" -J $T/generated-sources/aapt -F $T/resources.ap_ --output-text-symbols $T/aapt-symbols

# Library R classes: only the symbols in each AAR's R.txt, with the app's final ids
# (instead of --extra-packages, which writes a full copy of the app's R per library).
for d in "${LIBR[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  out=$T/generated-sources/aapt/${pkg//.//}; mkdir -p "$out"
  awk -v pkg="$pkg" '
    FNR==NR { k=$2" "$3; v=$0; sub(/^[^ ]+ [^ ]+ [^ ]+ /,"",v); val[k]=v; next }
    { k=$2" "$3; if (!(k in val)) { miss++; next }
      body[$2]=body[$2] "    public static final " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\npublic final class R {"
          for (c in body) { print "  public static final class " c " {"; printf "%s", body[c]; print "  }" }
          print "}"
          if (miss) print "android-prep: " pkg ": " miss " R.txt symbols not in merged res (skipped)" > "/dev/stderr" }' $T/aapt-symbols/R.txt "$d/R.txt" > "$out/R.java"
done

B=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$B/$T/resources.ap_
android_merged_assets=$B/src/main/assets
android_custom_package=com.melralia.goodlock
PROPS
echo "android-prep: $(ls $T/aar-files/main | wc -l) main AARs, ${#LIBR[@]} library R classes"
