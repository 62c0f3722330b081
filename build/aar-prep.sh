#!/bin/bash
# Pre-compile step called by the pom (maven-antrun-plugin, phase generate-sources).
#   aar-prep.sh <basedir> <target dir> <framework-res.apk>
# Input : <target>/aar-files/*.aar  (maven-dependency-plugin copy-dependencies, includeTypes=aar)
# Output: <target>/classes/**        every AAR's classes.jar + libs/*.jar unzipped (=> on compile+test class path)
#         <target>/generated-sources/r/**/R.java   app package + every library package that has an R.txt
#         <target>/resources.ap_     compiled resources + binary manifest (aapt 1)
#         <target>/test-classes/com/android/tools/test_config.properties   (tells Robolectric where they are)
set -euo pipefail
BASE=$1; T=$2; FW=$3
FW_API=${FW_API:-29}                       # API level of $FW (Debian's android-framework-res = 29)
AARS=$T/aars
MANIFEST=$BASE/src/main/AndroidManifest.xml

# 1. If the set of AARs (or this script / the pom) changed, forget everything derived from the old set.
STAMP=$(cd "$T/aar-files" && ls *.aar | sort; sha1sum "$0" "$BASE/pom.xml" | cut -c1-40)
if [ "$STAMP" != "$(cat "$T/aar-prep.stamp" 2>/dev/null)" ] || [ ! -f "$T/classes/.aar-classes" ]; then
  rm -rf "$AARS" "$T/classes" "$T/generated-sources/r" "$T/resources.ap_" "$T/aar-prep.stamp"
fi
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

# 2. Unpack the AARs (once per AAR set) and make their res/ digestible for aapt 1.
if [ ! -f "$T/aar-prep.stamp" ]; then
  for f in "$T"/aar-files/*.aar; do
    d="$AARS/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -qo "$f" 'AndroidManifest.xml' 'R.txt' 'classes.jar' 'libs/*' 'res/*' -d "$d" || [ $? -eq 11 ]
    [ -d "$d/res" ] || continue
    # (a) drop qualifier dirs for API levels above the framework we link against
    #     (only material: res/values-v31, res/color-v31 -> @android:color/system_neutral1_* ...)
    for r in "$d"/res/*-v[0-9]*; do
      v=${r##*-v}
      if [[ $v =~ ^[0-9]+$ ]] && (( v > FW_API )); then rm -rf "$r"; fi
    done
    # (b) AAPT2-only syntax that aapt 1 rejects; rewritten in our unpacked copy only, same meaning:
    #   <id name="x"/>                               -> <item type="id" name="x"/>   (lifecycle-*, savedstate)
    #   <attr format="dimension" name="android:y"/>  -> <attr name="android:y"/>     (constraintlayout)
    #   <dimen name="z">30%</dimen>                  -> <item name="z" type="dimen" format="fraction">30%</item> (material)
    find "$d/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
    #   forward id references "@id/x" (aapt 1 wants the id declared first) -> "@+id/x"   (material layouts)
    find "$d/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
  done
  for j in "$AARS"/*/classes.jar "$AARS"/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/MANIFEST.MF' -d "$T/classes"
  done
  touch "$T/classes/.aar-classes"
fi

# 3. aapt 1: one resource table for app + all AARs -> resources.ap_, the app's R.java and R.txt.
#    Each library package that has an R.txt gets an R.java with just its own symbols, valued from the
#    app's R.txt (what Gradle does; aapt's --extra-packages would give every package ALL ~10k symbols).
S=()
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "${d%/}/res"); fi
done
if [ ! -f "$T/resources.ap_" ] || [ -n "$(find "$BASE/src/main/res" "$BASE/src/main/assets" "$MANIFEST" -newer "$T/resources.ap_" | head -1)" ]; then
  rm -rf "$T/generated-sources/r" "$T/r-txt"; mkdir -p "$T/generated-sources/r" "$T/r-txt"
  aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" -S "$BASE/src/main/res" "${S[@]}" -A "$BASE/src/main/assets" \
    -I "$FW" -J "$T/generated-sources/r" --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"
  n=0
  for d in "$AARS"/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    out="$T/generated-sources/r/${pkg//.//}/R.java"
    [ -f "$out" ] && continue
    mkdir -p "$(dirname "$out")"; n=$((n + 1))
    awk -v pkg="$pkg" '
      FNR == NR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
      { k = $2 " " $3; if (!(k in val) || seen[k]++) next
        if (!($2 in body)) order[++nt] = $2
        body[$2] = body[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " \
                   ($1 == "int[]" ? "new int[] " : "") val[k] ";\n" }
      END { print "package " pkg ";\n\npublic final class R {"
            for (i = 1; i <= nt; i++) print "  public static final class " order[i] " {\n" body[order[i]] "  }"
            print "}" }' "$T/r-txt/R.txt" "$d/R.txt" > "$out"
  done
  echo "aar-prep: aapt linked app + $(( ${#S[@]} / 2 )) AAR res dirs; R.java for the app + $n library packages"
fi

# 4. Robolectric (binary resources mode) finds the app through this classpath file.
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
EOF
echo "$STAMP" > "$T/aar-prep.stamp"
